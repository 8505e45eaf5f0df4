package jp.teldera.app_barcodereader.model.json.response;

import java.util.ArrayList;

/**
 * アイコン情報の取得
 */
public class IconInquireResponse extends BaseResponse {

	/** アイコン情報 */
	public ArrayList<CommonResponse> icons;
}
