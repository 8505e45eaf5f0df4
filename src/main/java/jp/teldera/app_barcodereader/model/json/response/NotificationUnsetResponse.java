/*
 * Reply to unregistering notifications; adds only the token ID to the BaseResponse fields.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * Notification通知の登録解除
 */
public class NotificationUnsetResponse extends BaseResponse {
	/** トークンID */
	public String token;

	/**
	 * トークンIDの取得
	 */
	public String getToken() {
		return token;
	}
}
