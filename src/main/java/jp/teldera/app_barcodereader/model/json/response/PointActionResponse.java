/*
 * Reply to a point action: current and next status, result, points, count, error details, total
 * amounts, and the next expiry with the points it removes.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PointActionResponse {
	/** 現在のステータス */
	public String status;

	/** 次のステータス */
	public String next;

	/** 結果 */
	public String result;

	/** ポイント数 */
	public int points;

	/** 実施回数 */
	public int count;

	/** エラーコード */
	public int errcode;

	/** エラーメッセージ */
	public String errmsg;

	/** ポイント総額 */
	public int amounts;
	
	/** 有効期限 */
	public String expireat;
	
	/** 消えるポイント */
	public int expireloss;
	
	/**
	 * Known result values; HOLDING is a third state beside OK and NG.
	 */
	public static final String RESULT_OK      = "OK";
	public static final String RESULT_NG      = "NG";
	public static final String RESULT_HOLDING = "HOLDING";
}
