/*
 * Plain data holder whose only content is a public result string returned by the survey-send
 * request.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class CollaboCampaignSendmailResponse {

    // 【コラボキャンペーンアドオン】アンケート送信APIレスポンスデータ
    // 結果
    public String result;

}
