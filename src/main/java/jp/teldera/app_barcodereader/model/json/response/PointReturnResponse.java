package jp.teldera.app_barcodereader.model.json.response;

/**
 * ポイント返還の応答
 */
public class PointReturnResponse {

	/** 処理結果 */
	public String result;

	/** エラーメッセージ */
	public String errmsg;

	/** エラーコード */
	public int errcode;

	/** 取得ポイント */
	public int points;
	
	/** 残ポイント */
	public int amounts;

	/** 有効期限 */
	public String expireat;

	/** 消えるポイント */
	public int expireloss;
}
