/*
 * Product-search setting that counts as configured only when the inherited param string is
 * non-null and non-empty.
 */
package jp.teldera.app_barcodereader.model.settings;

import java.io.Serializable;

/**
 * 商品検索設定エンティティ.
 *
 */
public class ProductSearch extends BaseAdvancedSettings implements Serializable{

	private static final long serialVersionUID = -9043982127274752833L;

	@Override
	public boolean isSettings() {
		return param != null && param.length() > 0;
	}
}
