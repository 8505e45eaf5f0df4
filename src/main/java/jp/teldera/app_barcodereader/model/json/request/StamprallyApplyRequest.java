/*
 * Plain payload pairing iconitId with eventId, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class StamprallyApplyRequest {

    // アイコニットID
    public String iconitId;

    // イベントID
    public String eventId;
}
