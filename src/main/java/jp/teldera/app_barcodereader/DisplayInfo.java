/*
 * Captures screen size, text scale and status bar height once in the constructor and derives the
 * header and content-area geometry from them. Static helpers classify the device in three ways: by
 * a width-type integer resource, by the configuration's screen size class, or by the physical
 * diagonal. Callers build one instance from a Context and read its public fields or getters; the
 * static helpers need no instance.
 */
package jp.teldera.app_barcodereader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jp.teldera.app_barcodereader.util.LogUtil;

public class DisplayInfo {
	
	public static final int DISPLAY_NORMAL = 0;
	public static final int DISPLAY_TABLET_5 = 1;
	public static final int DISPLAY_TABLET_7 = 2;
	public static final int DISPLAY_TABLET_10 = 3;
	
	public int slideLimit;
	public int pageBorder;
	
	/** 画面の幅px */
	public int width;
	/** 画面の高さpx */
	public int height;
	/** 文字サイズ拡大率 */
	public float scaledDensity;
	/** ステータスバーの高さpx */
	public int statusBarHeight;
	
	/** ヘッダーの高さpx */
	public int headerAreaHeight;
	/** レイアウトの座標x */
	public int layoutAreaX;
	/** レイアウトの座標y */
	public int layoutAreaY;
	/** レイアウトの高さpx */
	public int layoutAreaHeight;
	
	public boolean isTablet;
	
	@SuppressWarnings("deprecation")
	public DisplayInfo(Context context) {
		
		// ディスプレイ情報の取得
		Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(displaymetrics);
		
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		scaledDensity = displaymetrics.scaledDensity;
		
		// Stays 0 when the platform has no status_bar_height dimension, since getIdentifier then
		// returns 0, or when the screen is extra large on Android 3.0 or later.
		statusBarHeight = 0;
		
		// ステータスバーの高さ取得
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0 && (!isHoneycombTablet(context))) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}

		isHoneycombTablet(context);
		isTablet = false;

		// One fifth of the width is removed using integer division: width 1080 gives 1080 - 216 =
		// 864, and pageBorder below is half of that, 432.
		slideLimit = width-(width/5);
        LogUtil.out("slideLimit = " + slideLimit  + " / width = " + width);

		pageBorder = (width-(width/5))/2;
		
		
		//ヘッダーの高さ
		headerAreaHeight = (int) (48 * scaledDensity);
		
		layoutAreaX = 0;
		// Content starts below both bars: with scaledDensity 3.0 the header is 144 px, and a 72 px
		// status bar puts layoutAreaY at 216, leaving height - 216 for layoutAreaHeight.
		layoutAreaY = headerAreaHeight + statusBarHeight;
		layoutAreaHeight = height - layoutAreaY;
	}

	/** ヘッダーの高さを取得 */
	public int getHeaderAreaHeight() {
		return headerAreaHeight;
	}

	/** レイアウトの表示エリアy */
	public int getLayoutAreaY() {
		return layoutAreaY;
	}

	/** レイアウトの表示エリア高さ */
	public int getLayoutAreaHeight() {
		return layoutAreaHeight;
	}
	
	/**
	 * Android3.0以上の場合はtrueが返ります。
	 */
	public static boolean isHoneycomb() {
	    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}
	/**
	 * タブレットの場合はtrueが返ります。Android3.0以上のみで使用可能です。
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isHoneycombTablet(Context context) {
	    if(isHoneycomb()) {
	        // Masks out only the size bits of screenLayout, so only the XLARGE size class counts
	        // and LARGE screens return false.
	        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
	        		== Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    } else {            
	        return false;
	    }
	}

	/**
     * ディスプレイサイズを取得します。（インチ）
     */
    public static double getDisplayInch(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Divides pixels by dots per inch on each axis and takes the diagonal: 1080 x 1920 at 420
        // dpi gives about 2.57 and 4.57 inches, so about 5.2 inches overall.
        float x = dm.widthPixels/dm.xdpi;
        float y = dm.heightPixels/dm.ydpi;
        double screenInches = Math.sqrt(x*x + y*y); // Screen size
        return screenInches;
    }
    
    
	/**
	 * Reads the device_width_type integer resource through the application instance, so the value
	 * follows whichever resource qualifier the system selected.
	 */
	public static int getDeviceWidthType() {
		return MyApplication.getMyApplication().getResources().getInteger(jp.teldera.app_barcodereader.R.integer.device_width_type);
	}

	/**
	 * The ranges overlap: 0 and 1 count as normal, 2 and up as large, and 3 makes both the large
	 * and the extra large checks true.
	 */
	public static boolean isDeviceWidthisNormal() {
		int device_type = getDeviceWidthType();
		if (device_type <= 1)
			return true;
		else 
			return false;
	}

	public static boolean isDeviceWidthisLarge() {
		int device_type = getDeviceWidthType();
		if (device_type >= 2)
			return true;
		else 
			return false;
	}

	public static boolean isDeviceWidthisXLarge() {
		int device_type = getDeviceWidthType();
		if (device_type >= 3)
			return true;
		else 
			return false;
	}

	/**
	 * Both smallest-width checks reuse the width-type thresholds, 2 for 600 and 3 for 720.
	 */
	public static boolean hasSmallestWidth_600() {
		return isDeviceWidthisLarge();
	}

	public static boolean hasSmallestWidth_720() {
		return isDeviceWidthisXLarge();
	}
	
}
