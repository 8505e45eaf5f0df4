/*
 * Reads key=value settings from the assets file config.ini into a static Hashtable on the first
 * get() and answers typed lookups from it. Every getter goes through get(), which triggers
 * loading, so no call order is needed.
 */
package jp.teldera.app_barcodereader.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import jp.teldera.app_barcodereader.MyApplication;

/** assetsのconfig.iniから設定を読み込む */
public class ConfigUtil {
	private static Hashtable<String, String> table = null;
	private static final String CONF_FILE = "config.ini";
	
	protected static void init_necessary() {
		// The table is created before the file is read, so if loading fails it stays empty for the
		// rest of the process and every key reads as absent.
		if(table == null) {
			table = new Hashtable<String, String>();
		}else {
			return;
		}
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(MyApplication.getMyApplication().getAssets().open(CONF_FILE)));
			for(;;) {
				String line = reader.readLine();
				if(line == null) {
					break;
				}
				// Lines starting with # after leading whitespace, and blank lines, are skipped.
				if(line.trim().startsWith("#")) {
					continue;
				}
				if(line.trim().length() == 0) {
					continue;
				}
				
				// Splits at the first '=', so a value may itself contain '='; a line without one
				// becomes a key with an empty value.
				int idx = line.indexOf("=");
				if(idx == -1) {
					idx = line.length();
				}
				String key = line.substring(0, idx);
				// "="が無い行は値を空とする
				String value = idx < line.length() ? line.substring(idx + 1) : "";
				
				// Strips only leading spaces and tabs: "key = abc " yields value "abc ", and an
				// all-whitespace value is left as it is.
				for(int i = 0; i < value.length(); i++) {
					if(value.charAt(i) == ' ' || value.charAt(i) == '\t') {
						continue;
					}
					value = value.substring(i);
					
					break;
				}
				
				// Keys are trimmed, and a later duplicate key overwrites an earlier one.
				table.put(key.trim(), value);
			}

			reader.close();
		}catch(Exception e) {
			LogUtil.out(e);
			if(reader != null) {
				try {
					reader.close();
				}catch(Exception e2) {
				}
			}
		}
	}
	
	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	public static boolean getBoolean(String key, boolean default_value) {
		boolean otherwise = default_value;
		String temp = get(key);
		if(temp == null) {
			return otherwise;
		}

		try {
			// A number sets the result (0 false, others true); any other text keeps the default.
			otherwise = Integer.parseInt(temp) != 0;
		}catch(Exception e) {
		}

		//0でも条件false と例外処理のfalseの区別は付かない
		if(temp.toLowerCase().indexOf("false") != -1) {
			return false;
		}

		if(temp.toLowerCase().indexOf("true") != -1) {
			return true;
		}
		return otherwise;
	}
	
	public static int getInt(String key) {
		// The default -1 means a missing key matches no Preinstall case, so constkey_getPreinstall
		// returns "".
		return getInt(key, -1);
	}
	
	public static int getInt(String key, int default_value) {
		String temp = get(key);
		if(temp == null) {
			return default_value;
		}
		try {
			return Integer.parseInt(temp);
		}catch(Exception e) {
			return default_value;
		}
	}

	/** To get an argument at launch		  引数を取得する	*/
	public static String[] getArgs() {
		String temp = ConfigUtil.get("AppParam");
		if(temp == null) {
			return null;
		}

		// Splits on single spaces, so two spaces in a row give an empty argument.
		return temp.split(" ");
	}

	public static boolean isExist(String key) {
		return get(key) != null;
	}
	
	/*
	 * 設定値を取得する
	 */
	public static String get(String key) {
		// After the first load this returns at once, so every call can invoke it.
		init_necessary();
		return table.get(key);
	}

	@Deprecated
	public static boolean constkey_isAUMarket() {
		return ConfigUtil.getBoolean("AUMarket");
	}
	
	/**
	 * 更新メッセージ設定を取得
	 */
	public static boolean constkey_isShowVersionMessage() {
		return ConfigUtil.getBoolean("showVersionMessage");
	}
	
	/**
	 * 配信先を取得
	 */
	public static String constkey_getPreinstall() {
		switch (getInt("Preinstall")) {
		case 1:
			return "docomo";

		case 2:
		// Values 2 and 4 map to the same distributor string.
		case 4:
			return "au";

		case 3:
			return "softbank";

		default:
			return "";
		}
	}
}
