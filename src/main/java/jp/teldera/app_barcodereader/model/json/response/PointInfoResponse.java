/*
 * Point balance: amounts, the next expiry date and how many points expire on it.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PointInfoResponse {
	/** 残ポイント */
	public int amounts;

	/** 次回有効期限 */
	public String expireat;

	/** 次回有効期限内のポイント数 */
	public int expireloss;
}
