/*
 * Plain data holder whose only content is a public result string returned by the
 * campaign-information request.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class CollaboCampaignInfoResponse {

    // 【コラボキャンペーンアドオン】コラボキャンペーン情報取得Ａｐｉレスポンスデータ
    // 結果
    public String result;
}
