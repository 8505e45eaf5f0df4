package jp.teldera.app_barcodereader.model.json.request;

/**
 * Plain body without BaseRequest; retry defaults to 0 when unset.
 */
public class PointActionRequest {

    // アイコニットID
    public String iconitId;

    // 広告ID
    public String deviceId;

    // the request date
    public String date;

    // サーバアクセスの何回目か
    public int retry;

    public long action;
}
