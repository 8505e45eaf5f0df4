/*
 * Plain payload of iconitId and platform, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class NewsRequest {

    // iconitId
    public String iconitId;

    // platform
    public String platform;
}
