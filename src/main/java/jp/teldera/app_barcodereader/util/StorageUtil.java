package jp.teldera.app_barcodereader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import jp.teldera.app_barcodereader.MyApplication;

/**
 * v1 のデータ (外部ストレージのアプリ用フォルダ) と、アプリのキャッシュフォルダ
 */
public class StorageUtil {

	/** v1 はアプリ用フォルダの app_local/ に、v3 (LocalStorage) と同じファイル名で保存していた */
	private static File getClientDir() {
		return new File(LogicUtil.getExternalStoragePath() + "/" + MyApplication.getMyApplication().getPackageName() + "/app_local");
	}

	/**
	 * v1 で保存した iconitId (無ければ null)
	 */
	public static String getIconitId() {
		File file = new File(getClientDir(), "005");
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return (String) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * v1 のデータを全て削除
	 */
	public static void removeClientLocal() {
		LocalStorageV4.recursiveRemoveFile(getClientDir());
	}

	/**
	 * アプリのキャッシュフォルダ
	 */
	public static File getLocalCacheDir() {
		return MyApplication.getMyApplication().getCacheDir();
	}
}
