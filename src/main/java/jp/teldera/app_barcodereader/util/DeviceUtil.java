/*
 * Reads device, display and app facts through MyApplication's context. It gives the status-bar
 * height looked up by exact screen size, a Wi-Fi MAC address hashed into a device id, the locale
 * language, SDK level and model, the package version, display size and density, storage state,
 * voice capability and carrier name. The only shared state is macAddress, filled by the first
 * successful getMacAddress call and reused after that. getStatusBarHeight and isUIDependOnDevice
 * both compare Build.MODEL against fixed model names.
 */
package jp.teldera.app_barcodereader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jp.teldera.app_barcodereader.MyApplication;

public class DeviceUtil {
	/**
	 * Stays null until a lookup returns a non-null address; a null result is retried on the next
	 * call.
	 */
	private static String macAddress;
	
	/** 端末依存の UI 調整が必要な機種 */
	private static final String[] uiDependDevices = new String[]{
		"IS11S",
		"SO-01C",
		"SO-02C",
		"SO-03C",
		"SO-01D",
		"SO-02D",
		"SO-03D",
		"IS12S",
		"S51SE"
	};
	
	/**
	 * ステータスバーの高さを取得（解像度ごとの定数）
	 */
	private static final float LOW_DPI_STATUS_BAR_HEIGHT = 19; // 240×320 
	private static final float MEDIUM_DPI_STATUS_BAR_HEIGHT = 25; // 320×480 
	private static final float HIGH_DPI_STATUS_BAR_HEIGHT = 38; // 480×800 
	private static final float SO_01B_STATUS_BAR_HEIGHT = 29; // 480×854 SO-01B
	public static final float getStatusBarHeight() {

		// Matches exact pixel sizes from the default display. A 480x854 SO-01B gets 29 and any
		// other 480x854 gets 38. Every other size, including landscape 320x240, returns 0.
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wm = (WindowManager)MyApplication.getMyApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(d);
		// 240×320
		if(d.widthPixels == 240 && d.heightPixels == 320){
			return LOW_DPI_STATUS_BAR_HEIGHT;
		// 320×480
		}else if(d.widthPixels == 320 && d.heightPixels == 480){
			return MEDIUM_DPI_STATUS_BAR_HEIGHT;
		// 480×800
		}else if(d.widthPixels == 480 && d.heightPixels == 800){
			return HIGH_DPI_STATUS_BAR_HEIGHT;
		}else if(d.widthPixels == 480 && d.heightPixels == 854){
			if(getDeviceModel().equals("SO-01B")){
				return SO_01B_STATUS_BAR_HEIGHT;
			}
			return HIGH_DPI_STATUS_BAR_HEIGHT;
		}
		return 0;
	}
	
	/**
	 * MACアドレス取得
	 * @return MACアドレス
	 */
	public static String getMacAddress() {
		if (macAddress == null) {
			WifiManager manager = (WifiManager) MyApplication.getMyApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}
	
	/**
	 * Get device Language
	 * @return
	 */
	public static String	getDeviceLocale() {
		// Returns only the language code, such as "ja", not the country.
		return	MyApplication.getMyApplication().getApplicationContext().getResources().getConfiguration().locale.getLanguage() ;
	}
	
	/**
	 * Get device Version
	 * 
	 * @return
	 *  8 : 2.2
	 * 9 :   2.3
	 * 10 : 2.3.3
	 * 11：3.0
	 * 12：3.1
	 * 13：3.2
	 * 14：4.0.1
	 * 15：4.0.3
	 * 16：4.1
	 * 17：4.2
	 */
	public static int getDeviceVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Get Version Release
	 * @return
	 * 5.0.1
	 */
	public static String getDeviceVersionRelease(){
		return	Build.VERSION.RELEASE;
	}

	/**
	 * Get Device Model
	 * @return
	 * Nexus 5
	 */
	public static String getDeviceModel(){
		return	Build.MODEL;
	}

	/**
	 * Get App Version
	 * @return
	 * <manifest android:versionName... 
	 */
	public static String getAppVersion() throws PackageManager.NameNotFoundException{
		PackageInfo packageInfo =  MyApplication.getMyApplication().getApplicationContext().getPackageManager().getPackageInfo(MyApplication.getMyApplication().getPackageName(), 0);
		return	packageInfo.versionName;
	}
	 
	/**
	 * Get App Version for Store
	 * @return
	 * <manifest android:versionCode... 
	 */
	public static int getAppVersionCode() throws PackageManager.NameNotFoundException{
		PackageInfo packageInfo =  MyApplication.getMyApplication().getApplicationContext().getPackageManager().getPackageInfo(MyApplication.getMyApplication().getPackageName(), 0);
		return	packageInfo.versionCode;
	}
	
	/**
	 * Get Device Id
	 * @return
	 * MACアドレスの SHA1（取得できなければ空文字）
	 */
	public static String getDeviceId() {
		// Returns "" when the MAC address is null or empty, or when hashing throws; the exception
		// is only printed.
		String result = "";
		try {
			String mac = getMacAddress();
			if (mac != null && mac.length() != 0) {
				result = SHA1Util.SHA1(mac);
			}
		} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	
	}
	
	/**
	 * Get DisplaySize Device
	 * 
	 * @return Point(width,height)
	 */
	@SuppressWarnings("deprecation")
	public static Point getDisplaySize() {
		Point point = new Point();
		
		Display disp = ((WindowManager) MyApplication.getMyApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// These are deprecated Display accessors; getNewDisplaySize reads the same display through
		// getSize.
		point.x = disp.getWidth();
		point.y = disp.getHeight();
		
		return	point;
	}
	
	


	/**
	 * Get DisplaySize Device
	 * @return Point(width,height)
	 */
	public static Point getNewDisplaySize() {
		
		Display disp = ((WindowManager) MyApplication.getMyApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();  
		disp.getSize(point);  
		return point;
	}
	
	public static float getDisplayDensity(){
		Display disp = ((WindowManager) MyApplication.getMyApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics	dm = new DisplayMetrics();
		disp.getMetrics(dm);
		// scaledDensity includes the user's font scale: a density of 2.0 with a font scale of 1.15
		// gives 2.3.
		return	dm.scaledDensity;
	}
	
	// sd カード Check
	public static boolean checkSDCard(){
		String state = Environment.getExternalStorageState();
		
		// Only MEDIA_MOUNTED returns true. Read-only media and any state not listed also give
		// false, and the comparisons ignore case.
		if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			return true;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_REMOVED)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_SHARED)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_CHECKING)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_NOFS)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)){
			return false;
		}
		if(state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)){
			return false;
		}
		return false;
	}
	
	

	public static boolean canPhoneTo() {
		// Looks up the framework's config_voice_capable boolean by name. If it is absent the
		// identifier is 0, and getBoolean throws Resources.NotFoundException.
		int identifier = Resources.getSystem().getIdentifier("config_voice_capable", "bool", "android");
		return MyApplication.getMyApplication().getApplicationContext().getResources().getBoolean(identifier);
	}
	
	public static boolean isUIDependOnDevice(){
		boolean ret = false;
		
		String model = getDeviceModel();

		for(int i=0; i< uiDependDevices.length; i++){
			// Uses an exact, case-sensitive model match and stops at the first hit.
			if(uiDependDevices[i].equals(model)){
				ret = true;
				break;
			}
		}
		
		
		return ret;
	}
	
	public static boolean isAfter_Android40(){
		// Returns true whatever the SDK level.
		return true;
	}
	
	public static String getNetworkOperatorName(){
		TelephonyManager tel = (TelephonyManager) MyApplication.getMyApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tel.getNetworkOperatorName();
	}
	
}
