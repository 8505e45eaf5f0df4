/*
 * Plain data holder whose only content is a public result string returned by the lottery-result
 * check.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class CollaboCampaignResultResponse {

    // 【コラボキャンペーンアドオン】抽選結果チェックAPIレスポンスデータ
    // 結果
    public String result;
}
