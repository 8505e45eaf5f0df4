/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.StandIn;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus());
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {}

    public static void setAppMuted(boolean muted) {}

    public static void setAppVolume(float volume) {}

    /** There is no inspector here: it closes at once with an error saying so. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        StandIn.post(() -> listener.onAdInspectorClosed(new AdInspectorError(0, "Ad inspector is not available", MobileAds.class.getName())));
    }
}
