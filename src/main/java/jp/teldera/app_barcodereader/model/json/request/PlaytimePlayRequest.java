/*
 * Plain payload of iconitId and deviceId, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class PlaytimePlayRequest {

    // ICONIT ID
    public String iconitId;

    // デバイスID
    public String deviceId;
}
