package jp.teldera.app_barcodereader.model.json.response;

/**
 * DLAppli ダウンロード用レスポンス
 */
public class DLAppliDownloadResponse {
    /** 処理結果 */
    public String result;

    /** エラーメッセージ */
    public String errmsg;
}
