/* Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served here): only the members the app calls. A bid request answers with a bid. */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) instance = new AdRegistration(appKey);
        return instance;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {}

    public static void setMRAIDPolicy(MRAIDPolicy policy) {}
}
