package app.reward.action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import jp.co.valvilio.reward.rewardsdk.R;

/**
 * The host app's identity for the reward server: its app code, declared in the app's manifest as
 * meta-data "jp.co.valvilio.reward.rewardsdk.AppCode", and the device id.
 */
public class RewardAppInfo extends DeviceInfo {
	private static RewardAppInfo instance;
	private final String deviceId;
	private String appCode = "";

	private RewardAppInfo(Context context) {
		deviceType = context.getResources().getInteger(R.integer.device_type);
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		loadAppCode(context);
	}

	/**
	 * The first call needs a context; later calls may pass null.
	 */
	public static synchronized RewardAppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new RewardAppInfo(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Reads the app code again from the manifest; without one it is empty.
	 */
	public void loadAppCode(Context context) {
		String code = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			code = info.metaData == null ? null : info.metaData.getString("jp.co.valvilio.reward.rewardsdk.AppCode");
		} catch (PackageManager.NameNotFoundException e) {
			// own package: always found
		}
		appCode = code == null ? "" : code;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public static boolean isValidAppCode(String appCode) {
		return !isEmpty(appCode);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
