package jp.teldera.app_barcodereader.model.json.response;

/**
 * Plain JSON holder; returnId is null when the server sends none.
 */
public class PointConsumeResponse {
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
	
	/** 返金用リターンID */
	public String returnId;
}
