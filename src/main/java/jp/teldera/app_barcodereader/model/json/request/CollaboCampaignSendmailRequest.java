/*
 * Plain data holder carrying an iconitId, an eventId and a mail address as public string fields
 * for the survey-send request.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class CollaboCampaignSendmailRequest {

    // 【コラボキャンペーンアドオン】アンケート送信APIリクエストデータ
    // iconit-ID
    public String iconitId;

    // ｲﾍﾞﾝﾄID
    public String eventId;

    // メールアドレス
    public String mailaddr;

}
