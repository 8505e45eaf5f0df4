/*
 * Plain payload with user, platform and device, not built on BaseRequest.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class DLAppliInfoRequest {

	/** アイコニットID */
	public String iconitId;
	/** プラットフォーム */
	public String platform;
	public String deviceId;
}
