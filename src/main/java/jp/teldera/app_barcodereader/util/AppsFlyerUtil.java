/*
 * Starts the AppsFlyer SDK with the dev key and a conversion listener whose callbacks only log,
 * and forwards in-app events to it. initialize calls init before start, so the listener is
 * registered before tracking begins; logEvent is a bare pass-through meant to run after
 * initialize.
 */
package jp.teldera.app_barcodereader.util;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerUtil {
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public static void initialize(final Context _context) {
        // 初期設定（起動時にAppsFlyerライブラリを開始）
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Writes each conversion attribute as a key = value log line; nothing is stored.
                for (String attrName : conversionData.keySet())
                    LogUtil.out("AppsFlyer attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.out("AppsFlyer error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    LogUtil.out("AppsFlyer attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.out("AppsFlyer error onAttributionFailure : " + errorMessage);
            }
        };
        // init must precede start, because start uses the key and listener registered here.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, _context);
        // The start outcome goes only to the log, with no retry on error.
        AppsFlyerLib.getInstance().start(_context, AF_DEV_KEY, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogUtil.out("AppsFlyer success start");
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.out("AppsFlyer error start :(" + i + ") " + s);
            }
        });
    }

    public static void logEvent(final Context _context, final String eventName, final Map<String, Object> eventValues) {
        // Events are handed to the SDK unchanged; eventValues may carry any string-to-object
        // pairs.
        AppsFlyerLib.getInstance().logEvent(_context, eventName, eventValues);
    }
}
