/*
 * Plain payload, sent without BaseRequest logs, identifying user, appli, platform and device.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class DLAppliDownloadRequest {

	/** アイコニットID */
	public String iconitId;
	/** 参加ID */
	public String appliId;
	/** プラットフォーム */
	public String platform;
	public String deviceId;
}
