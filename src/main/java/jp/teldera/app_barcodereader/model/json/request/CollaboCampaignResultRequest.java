/*
 * Plain data holder carrying an iconitId and an eventId as public string fields for the
 * lottery-result check request.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class CollaboCampaignResultRequest {

    // 【コラボキャンペーンアドオン】抽選結果チェックAPIリクエストデータ
    // iconitID
    public String iconitId;

    // イベントID
    public String eventId;
}
