/*
 * External-app setting that counts as configured only when the inherited param string is non-null
 * and non-empty.
 */
package jp.teldera.app_barcodereader.model.settings;

import java.io.Serializable;

/**
 * 外部アプリ設定エンティティ.
 *
 */
public class ExternalApp extends BaseAdvancedSettings implements Serializable{

	private static final long serialVersionUID = -3347244621618549915L;

	@Override
	public boolean isSettings() {
		return param != null && param.length() > 0;
	}
}
