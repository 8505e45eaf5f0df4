package jp.teldera.app_barcodereader.util;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.icon.LocalizableData;

/**
 * 言語ごとの文字列から表示する文字列を選ぶ
 */
public class LocalizableDataUtil {

	/**
	 * 端末の言語、無ければ共通言語 (en)、それも無ければ先頭の文字列。空なら null
	 */
	public static String getLocalizeData(ArrayList<LocalizableData> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		String global = null;
		String locale = LocaleUtil.getLocale();
		for (LocalizableData data : list) {
			if (locale.equals(data.getLang())) {
				return data.getValue();
			}
			if (global == null && LocaleUtil.getGlobalLocale().equals(data.getLang())) {
				global = data.getValue();
			}
		}
		return global != null ? global : list.get(0).getValue();
	}
}
