package jp.teldera.app_barcodereader.model.json.request;

/**
 * Plain body without BaseRequest; every field is a string, including the versions.
 */
public class ForceVerupCheckRequest {
	// アイコニットID
	public String iconitId;

	// 広告ID
	public String deviceId;

	// アプリバージョン
	public String appver;

    // 更新バージョン
    public String verup;

	// プラットフォーム名
	public String platform;

	// ビルドタイプ
	public String build;
}
