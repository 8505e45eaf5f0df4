/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

public final class LevelPlay {
    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;

    private LevelPlay() {}

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        StandIn.post(() -> {
            if (listener != null) listener.onInitSuccess(new LevelPlayConfiguration(request.getUserId()));
        });
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static String getMetaData(String key) {
        return metaData.get(key);
    }

    /** There is no test suite here. */
    public static void launchTestSuite(Context context) {
    }
}
