package jp.teldera.app_barcodereader.util;

import java.io.File;

import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;

/**
 * ユーザ設定 (User / SettingsV4) の読み込み・登録・削除
 */
public class UserSetting {

	/**
	 * 保存済みのユーザ設定を読み込む (起動時)
	 */
	public static void initUserSettings() {
		User.getInstance().load();
		SettingsV4.getInstance().load();
	}

	/**
	 * 利用規約同意: iconitId とリビジョンを設定する (保存は registAgreementWithStorage)
	 */
	public static void registAgreementWithManager(String iconitId, ClientInfo client) {
		User.getInstance().setIconitId(iconitId);
		SettingsV4.getInstance().setAgree(true);
		if (client != null) {
			SettingsV4.getInstance().setRevision(client);
		}
	}

	/**
	 * 利用規約同意: ユーザ設定を保存する
	 */
	public static void registAgreementWithStorage() {
		save();
	}

	/**
	 * ユーザのローカルデータを全て削除し、メモリ上の設定を初期値に戻す
	 */
	public static void removeUserSettings() {
		LocalStorageV4.removeClientLocal();
		User.getInstance().release();
		SettingsV4.getInstance().release();
	}

	/**
	 * 退会後の設定 (新しい iconitId・リビジョン・通知設定) を保存する
	 */
	public static void saveQuit() {
		save();
	}

	/**
	 * 別の iconitId に切り替えて保存する
	 */
	public static void upgradeUserSettings(String iconitId, String iconSheetRev, String noticeRev) {
		User.getInstance().setIconitId(iconitId);
		SettingsV4.getInstance().setIconSheetRevision(iconSheetRev, true);
		SettingsV4.getInstance().setNoticeRevision(noticeRev, true);
		save();
	}

	/**
	 * キャッシュした画像 (メモリとローカル) を削除する
	 */
	public static void removeCacheImages() {
		ImageConnectCacheManagerV4.getInstance().clear();
		LocalStorageV4.recursiveRemoveFile(new File(LocalStorageV4.getBaseDirectory() + LocalStorageV4.IMAGE_DIR));
	}

	private static void save() {
		try {
			User.getInstance().save();
			SettingsV4.getInstance().save();
		} catch (Exception e) {
			LogUtil.out(e);
		}
	}
}
