/*
 * Point deletion reply holding a result string, an error message and an int error code.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PointDeleteResponse {
	/** 処理結果 */
	public String result;

	/** エラーメッセージ */
	public String errmsg;

	/** エラーコード */
	public int errcode;
	
}
