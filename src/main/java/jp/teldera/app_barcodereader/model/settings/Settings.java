/*
 * Keeps the user's settings (sound, vibration, launcher mode, consent flags and notification
 * settings) in one shared instance, created on first use and persisted through LocalStorage as the
 * SETTINGS file. load reads the stored object and copies its fields into the shared instance, so
 * callers keep the same reference. save writes the instance back, and release restores defaults
 * and saves at once.
 */
package jp.teldera.app_barcodereader.model.settings;

import java.io.Serializable;

import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.util.LocalStorage;

/**
 * 設定エンティティ.
 *
 */
public class Settings implements Serializable{

	/** デフォルトのサウンド状態 */
	public static final boolean DEFAULT_SOUND_STATE = false;

	/** デフォルトのバイブレーション状態 */
	public static final boolean DEFAULT_VIB_STATE = false;

	/** 自動起動のデフォルト値 */
	public static final int DEFAULT_LAUNCHER = 0;

	protected static Settings instance;

	private static final long serialVersionUID = -9136299749580704624L;

	protected boolean soundState = DEFAULT_SOUND_STATE; // 効果音
	protected boolean vibState = DEFAULT_VIB_STATE; // バイブレーション
	protected int launcher = DEFAULT_LAUNCHER; // 自動起動
	protected boolean kddi_agree; // KDDI契約判定
	protected boolean agree; // 利用規約に同意したかどうか

	// 通知設定
	protected Notification notification = new Notification();

	protected Settings() {
	}


	/**
	 * 設定情報インスタンス取得
	 *
	 * @return 設定情報インスタンス
	 */
	public static Settings getInstance() {
		if(instance == null) {
			instance = new Settings();
		}
		return instance;
	}



	/**
	 * 保存
	 * @throws Exception
	 */
	public void save() throws Exception{
		LocalStorage.writeObject(LocalStorage.FileType.SETTINGS, this);
	}

	/**
	 * 読み込み
	 */
	public void load(){
		// When readObject returns null, the current field values stay; for a fresh instance those
		// are the DEFAULT_ constants.
		Settings setting = (Settings) LocalStorage.readObject(LocalStorage.FileType.SETTINGS);

		if (setting != null) {
			copy(setting);
		}

		// 互換性考慮
		if (notification == null) {
			notification = new Notification();
		}

	}

	/**
	 * 初期化
	 * 設定値の初期化はこちら
	 */
	public void reset() {
	}

	/**
	 * 設定値コピー.
	 * @param setting
	 */
	public void copy(Settings setting) {
		this.agree = setting.agree;
		// The loaded Notification reference is taken over as is, whereas setNotification stores a
		// new Notification built from its argument.
		this.notification = setting.notification;
		this.soundState = setting.soundState;
		this.vibState = setting.vibState;
		this.kddi_agree = setting.kddi_agree;
		this.launcher = setting.launcher;
	}


	public void setAgree(boolean agree) {
		this.agree = agree;
	}


	public boolean isAgree() {
		return this.agree;
	}

	/**
	 * 通知設定を行う
	 *
	 * @param notification セットする通知設定
	 */
	public void setNotification(Notification notification) {
		this.notification = new Notification(notification);
	}

	/**
	 * 通知設定を取得する
	 *
	 * @return 通知設定
	 */
	public Notification getNotification() {
		return notification;
	}


	public void setKddiAgree(boolean agree) {
		this.kddi_agree = agree;
	}


	public boolean isKddiAgree() {
		return this.kddi_agree;
	}

	public void setLauncher(int mode) {
		this.launcher = mode;
	}


	public int getLauncher() {
		return this.launcher;
	}



	public void setSoundPlay(boolean onOff) {
		this.soundState = onOff;
	}

	/**
	 * 再生するか判定
	 * @return
	 */
	public boolean isSoundPlay() {
		return soundState;
	}

	public void setVibration(boolean onOff) {
		this.vibState = onOff;
	}

	/**
	 * バイブレーション設定取得
	 * @return
	 */
	public boolean isVibration() {
		return vibState;
	}

	/**
	 * 初期化
	 */
	public void release() {

		// agree and kddi_agree are not touched, so consent survives this reset. A failed save
		// leaves the defaults in memory only.
		soundState = DEFAULT_SOUND_STATE;
		vibState = DEFAULT_VIB_STATE;
		launcher = DEFAULT_LAUNCHER;
		notification = new Notification();

		try {
			// 例外無視
			save();
		} catch (Exception e) {}
		
	}
}
