package jp.teldera.app_barcodereader.model.settings;

import java.io.Serializable;

/**
 * 詳細設定 (外部アプリ・商品検索・Web検索) の共通部分: 表示名とパラメータ
 */
public abstract class BaseAdvancedSettings implements Serializable {

	private static final long serialVersionUID = 5702948315706243271L;

	protected String title;
	protected String param;

	/**
	 * 設定されているか
	 */
	public abstract boolean isSettings();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
