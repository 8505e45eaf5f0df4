/* Stand-in for the AppsFlyer attribution SDK (com.appsflyer:af-android-sdk is served, but it needs the
   install-referrer libraries of app stores that no registry here serves, and AppsFlyer's servers): records the
   calls made. */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import standin.StandIn;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        StandIn.record("AppsFlyerLib.init");
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        StandIn.record("AppsFlyerLib.start");
        if (listener != null) {
            StandIn.post(listener::onSuccess);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        StandIn.record("AppsFlyerLib.logEvent: " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        StandIn.record("AppsFlyerLib.updateServerUninstallToken");
    }
}
