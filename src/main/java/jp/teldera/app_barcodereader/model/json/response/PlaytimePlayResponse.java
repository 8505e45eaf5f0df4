/*
 * Play reply with a result string, an int error code and an error message.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PlaytimePlayResponse {
	/** 結果 */
	public String result;
	
	/** エラーコード */
	public int errcode;
	
	/** エラーメッセージ */
	public String errmsg;
}
