/*
 * Web-search setting that counts as configured only when its param is non-null and non-empty.
 */
package jp.teldera.app_barcodereader.model.settings;

import java.io.Serializable;

/**
 * Web検索設定エンティティ.
 *
 */
public class WebSearch extends BaseAdvancedSettings implements Serializable{

	private static final long serialVersionUID = -8215210456895149364L;

	@Override
	public boolean isSettings() {
		return param != null && param.length() > 0;
	}

	@Override
	public String getParam() {
		// An unset or empty param falls back to a Google search URL whose %s takes the query,
		// while isSettings still reports false.
		if( param == null || param.length() == 0){
			return "http://www.google.com/search?q=%s";
		}
		return param;
	}
}
