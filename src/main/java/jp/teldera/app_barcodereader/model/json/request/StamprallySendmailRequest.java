/*
 * Plain payload of iconitId, eventId and mailaddr, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class StamprallySendmailRequest {

    // アイコニットID
    public String iconitId;

    // イベントID
    public String eventId;

    // メールアドレス
    public String mailaddr;
}
