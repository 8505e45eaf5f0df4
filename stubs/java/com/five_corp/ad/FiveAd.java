/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

import android.content.Context;

public final class FiveAd {
    private static FiveAdConfig config;

    private FiveAd() {}

    public static synchronized void initialize(Context context, FiveAdConfig fiveAdConfig) {
        if (config == null) config = fiveAdConfig;
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    public static String getSdkSemanticVersion() {
        return "0.0.0-standin";
    }
}
