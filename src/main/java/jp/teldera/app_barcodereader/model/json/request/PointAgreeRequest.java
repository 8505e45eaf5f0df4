package jp.teldera.app_barcodereader.model.json.request;

/**
 * Plain body without BaseRequest.
 */
public class PointAgreeRequest {

    // iconitId
    public String iconitId;

    // 広告ID
    public String deviceId;

    // platform
    public String platform;

    // app version
    public String appver;
}
