/*
 * Reports the language of the app's resource configuration, joins it with the default locale's
 * country, and returns a fixed English tag.
 */
package jp.teldera.app_barcodereader.util;

import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;

public class LocaleUtil {

	public static String getLocale(){
		return MyApplication.getMyApplication().getResources().getConfiguration().locale.getLanguage();
	}
	
	public static String getLocaleAndCountory(){
		return getLocale() + "_" + Locale.getDefault().getCountry();
	}

    public static String getGlobalLocale(){
        // Always "en".
        return Locale.ENGLISH.toString();
    }

}
