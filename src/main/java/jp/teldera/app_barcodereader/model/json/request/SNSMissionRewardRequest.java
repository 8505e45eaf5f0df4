/*
 * Plain payload naming user, snsmissionId, platform and device; no BaseRequest diagnostics
 * attached.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class SNSMissionRewardRequest {

    // アイコニットID
    public String iconitId;

    // 参加ID
    public String snsmissionId;

    // プラットフォーム
    public String platform;

    // 広告ID
    public String deviceId;
}
