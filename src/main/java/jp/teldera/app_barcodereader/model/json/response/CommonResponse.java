/*
 * Per-icon reply data that adds ID, URL, history, type, token, request ID, web UI, title and
 * caption fields to BaseResponse. Its own message field hides the inherited one, so the inherited
 * getMessage() returns BaseResponse.message, not this field.
 */
package jp.teldera.app_barcodereader.model.json.response;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.json.History;
import jp.teldera.app_barcodereader.model.json.WebUI;

/**
 * サーバーの基礎情報
 */
public class CommonResponse extends BaseResponse {

	/** IconitID */
	public String iconitId;

	/** アイコンURL */
	public String iconURL;

	/** 履歴 */
	public History[] histories;;

	/** 履歴の有無 */
	public boolean history;

	/** アイコンタイプ */
	public String iconType;

	/** 最終操作時間 */
	public String opTime;

	/**トークン */
	public String token;

	/** メッセージ */
	public String message;
	
	/** リクエストID */
	public String reqId;
	
	/** WebUI情報 */
	public WebUI webUI;
	
	/** タイトル */
	public String title;

	public ArrayList<LocalizableData> caption;
	
	/**
	 * Works like isSuccess but tests for "Found" instead: true only for that exact string, false
	 * for null, "OK" or anything else.
	 */
	public boolean isFound() {
		if (result == null) {
			return false;
		} else if (result.equals("Found")) {
			return true;
		}
		return false;
	}
	
}
