/*
 * Plain data holder carrying an iconitId and an eventId as public string fields for the
 * apply-check request.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class CollaboCampaignApplyRequest {

    // 【コラボキャンペーンアドオン】応募チェックAPIリクエストデータ
    // iconitID
    public String iconitId;

    // イベントID
    public String eventId;
}
