package jp.teldera.app_barcodereader.model.json.request;

/**
 * 既存ユーザと移行ユーザの合併を依頼します。
 */
public class PointMergeRequest {

    // アイコニットID
    public String iconitId;
    // アイコニットID
    public String oldId;
}
