package jp.teldera.app_barcodereader.model.json.response;

/**
 * Plain JSON holder; int fields default to 0 when absent.
 */
public class PointMergeResponse {
	/** 処理結果 */
	public String result;

	/** エラーメッセージ */
	public String errmsg;

	/** エラーコード */
	public int errcode;

	/** 残ポイント */
	public int amounts;

	/** 有効期限 */
	public String expireat;

	/** 消えるポイント */
	public int expireloss;

	/** 付与ポイント */
	public int points; 
}
