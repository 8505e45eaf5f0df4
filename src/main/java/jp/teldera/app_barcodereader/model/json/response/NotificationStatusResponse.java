/*
 * Notification status reply that adds a token ID and an On/Off status string to BaseResponse, with
 * two boolean checks on status.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * Notification通知のステータス
 */
public class NotificationStatusResponse extends BaseResponse {

	/** トークンID */
	public String token;

	/** On/Off */
	public String status;

	/**
	 * True only for the exact string "On"; null, "Off" or "on" give false.
	 */
	public boolean isStatusOn() {
		if (status == null) {
			return false;
		} else if (status.equals("On")) {
			return true;
		}
		return false;
	}

	/**
	 * トークンIDの取得
	 */
	public String getToken() {
		return token;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Gives the same result as isStatusOn for every input, null included.
	 */
	public boolean isStatusON() {
		if (status == null) {
			return false;
		}
		return status.equals("On");
	}
}
