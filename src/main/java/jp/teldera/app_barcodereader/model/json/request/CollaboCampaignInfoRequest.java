/*
 * Plain data holder carrying an iconitId and an eventId as public string fields for the
 * campaign-information request.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class CollaboCampaignInfoRequest {

    // 【コラボキャンペーンアドオン】コラボキャンペーン情報取得Ａｐｉリクエストデータ
    // iconitID
    public String iconitId;

    // イベントID
    public String eventId;

}
