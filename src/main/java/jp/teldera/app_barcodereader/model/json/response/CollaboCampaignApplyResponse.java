/*
 * Plain data holder whose only content is a public result string returned by the apply check.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class CollaboCampaignApplyResponse {

    // 【コラボキャンペーンアドオン】応募チェックAPIレスポンスデータ
    // 結果
    public String result;

}
