/*
 * Count reply with a result, an error message, an opens count and a maxpoints total.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class GMOResearchCountResponse{
	/** 結果 */
	public String result;
	
	/** エラーメッセージ */
	public String errmsg;
	
	/** 開放数 */
	public int opens;
	
	/** 最大ポイント */
	public int maxpoints;
}
