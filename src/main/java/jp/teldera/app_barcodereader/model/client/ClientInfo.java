/*
 * Builds the client-identification record, shaped for JSONIC encoding. A single lazily created
 * instance holds package, platform, version, device and revision fields set by callers. update()
 * refreshes the changing values and then derives msId. msId is an HMAC-SHA256 hex digest over
 * device, id, app and time fields, salted with four random hex characters that are also spliced
 * into the digest so the salt travels with it. setDeviceInfo must be called before update(),
 * because getMsId dereferences device.
 */
package jp.teldera.app_barcodereader.model.client;

import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.teldera.app_barcodereader.model.device.DeviceInfo;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.ConfigUtil;
import jp.teldera.app_barcodereader.util.DebugUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

import net.arnx.jsonic.JSONHint;

public class ClientInfo {

	// for Singleton
	private static ClientInfo instance;

	/**
	 * Secret for the HMAC; its bytes in the platform default charset form the key in getSHA256.
	 */
	private String key = "YOUR_HMAC_KEY";

	// setting
	public String packageName;// android package
	public String version;// version

	// common
	public String iconitId;// icon Id
	public String platform;// os
	public String clientTime;// client time
	public String timeZone;// time zone

	public String msId;// message server id
	public DeviceInfo device;// device info
	public String preinstall;
	public boolean quit;// app quit flag
	public String iconSheetRev;
	public String noticeRev;

	/**
	 * preinstall is read only here, so later update() calls never refresh it.
	 */
	private ClientInfo() {
		// 1回限定の情報入力
		preinstall = ConfigUtil.constkey_getPreinstall();

	}

	public void update(String newId) {

		// 変化する情報取得
		iconitId = User.getInstance().getIconitId();
		// clientTime is set before msId is derived because it is part of the hashed input.
		clientTime = TimeUtil.getGMT();

		// An explicit newId wins over the stored user id; with neither, the id is the empty
		// string.
		if (iconitId == null) {
			iconitId = "";
		}
		if (newId != null) {
			iconitId = newId;
		}

		timeZone = TimeZone.getDefault().getID();

		iconSheetRev = SettingsV4.getInstance().getIconSheetRevision();
		noticeRev = SettingsV4.getInstance().getNoticeRevision();

		// make message server id (HMAC-SHA256)
		msId = getMsId();

		print();
	}

	/**
	 * Singleton
	 */
	@JSONHint(ignore = true)
	public static ClientInfo getInstance() {
		// Created on first call; every later call returns that same object.
		if (instance == null) {
			instance = new ClientInfo();
		}
		return instance;
	}

	/**
	 * ランダムな16進4文字を混ぜたハッシュ値を作成します。
	 */
	@JSONHint(ignore = true)
	public String getMsId() {
		String id = iconitId;
		// With the debug flag set, a fixed id replaces iconitId in the hash input only; iconitId
		// itself stays unchanged.
		if (DebugUtil.isBreakmsId) {
			id = "f34fj83";// デバッグ用.適当に.
		}

		String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "a", "b", "c", "d", "e", "f" };

		// create key string
		String r = "";
		Random rnd = new Random();

		// Four random hex digits form the salt r; nextInt(16) is already below 16, so the modulo
		// leaves it unchanged.
		r += hexDigits[rnd.nextInt(hexDigits.length) % hexDigits.length];
		r += hexDigits[rnd.nextInt(hexDigits.length) % hexDigits.length];
		r += hexDigits[rnd.nextInt(hexDigits.length) % hexDigits.length];
		r += hexDigits[rnd.nextInt(hexDigits.length) % hexDigits.length];

		// Salt characters are interleaved between fields in the order 0, 1, 3, 2; null fields
		// concatenate as the text null.
		String str = "";
		str += device.getModel();
		str += device.getLocale();
		str += id;
		str += r.charAt(0);
		str += device.getFirmwareVersion();
		str += r.charAt(1);
		str += packageName;
		str += platform;
		str += r.charAt(3);
		str += version;
		str += device.getDeviceId();
		str += r.charAt(2);
		str += clientTime;

		StringBuffer sb = getSHA256(str);
		// A null digest means the Mac step failed, and msId becomes null.
		if (sb == null) {
			return null;
		}
		// Each insert lands after the previous one, so earlier positions stay put: the
		// 64-character digest becomes 68 characters, with r[1] at index 2, r[3] at 24, r[0] at 30
		// and r[2] at 51.
		sb.insert(2, r.charAt(1));
		sb.insert(24, r.charAt(3));
		sb.insert(30, r.charAt(0));
		sb.insert(51, r.charAt(2));
		str = sb.toString();
		return str;
	}

	private StringBuffer getSHA256(String str) {
		try {
			Mac mac = Mac.getInstance("HMAC-SHA256");
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
			mac.init(key2);

			byte[] out = mac.doFinal(str.getBytes());

			StringBuffer sb = new StringBuffer(out.length * 2);
			for (byte b : out) {
				// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
				// zero-padding each byte: 0x0a becomes 10a, then 0a.
				sb.append(Integer.toString(0x100 + (b & 0xff), 16).substring(1));
			}
			return sb;
		} catch (Exception e) {
			// Any failure in getting, keying or running the Mac is logged and mapped to null.
			LogUtil.out(e.toString());
			return null;
		}
	}

	public void print() {
	}

	// getter ///////////////////////////////////////////////////////
	@JSONHint(ignore = true)
	public String getPackageName() {
		return packageName;
	}

	/**
	 * The accessors carry ignore hints, so JSONIC leaves them out and encodes the public fields
	 * instead.
	 */
	@JSONHint(ignore = true)
	public void setPackageName(String yourValue) {
		this.packageName = yourValue;
	}

	@JSONHint(ignore = true)
	public String getVersion() {
		return version;
	}

	@JSONHint(ignore = true)
	public void setVersion(String yourValue) {
		this.version = yourValue;
	}

	@JSONHint(ignore = true)
	public String getIconitId() {
		return iconitId;
	}

	@JSONHint(ignore = true)
	public void setIconitId(String yourValue) {
		this.iconitId = yourValue;
	}

	@JSONHint(ignore = true)
	public String getPlatform() {
		return platform;
	}

	@JSONHint(ignore = true)
	public void setPlatform(String yourValue) {
		this.platform = yourValue;
	}

	@JSONHint(ignore = true)
	public String getClientTime() {
		return clientTime;
	}

	@JSONHint(ignore = true)
	public void setClientTime(String yourValue) {
		this.clientTime = yourValue;
	}

	@JSONHint(ignore = true)
	public DeviceInfo getDeviceInfo() {
		return device;
	}

	@JSONHint(ignore = true)
	public void setDeviceInfo(DeviceInfo device) {
		this.device = device;
	}

	@JSONHint(ignore = true)
	public boolean isQuit() {
		return quit;
	}

}
