/*
 * Plain payload of iconitId, platform and deviceId, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class SNSMissionInfoRequest {

    // アイコニットID
    public String iconitId;

    // プラットフォーム
    public String platform;

    // 広告ID
    public String deviceId;
}
