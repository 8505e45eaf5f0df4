/*
 * Plain payload with user, dlappliId and device; no BaseRequest diagnostics attached.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class DLAppliRewardRequest {

	/** アイコニットID */
	public String iconitId;
	/** 参加ID */
	public String dlappliId;
	public String deviceId;
}
