/*
 * Review reply with capitalized Result and Errcode fields, both strings.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class MonotalkReviewsResponse {

	/** 結果 */
	public String Result;

	/** エラーコード */
	public String Errcode;

}
