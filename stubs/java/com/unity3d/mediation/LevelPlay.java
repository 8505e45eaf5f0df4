/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation;

import android.content.Context;

import standin.StandIn;

public final class LevelPlay {
    private LevelPlay() {}

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        StandIn.post(() -> {
            if (listener != null) listener.onInitSuccess(new LevelPlayConfiguration());
        });
    }

    public static void setConsent(boolean value) {}

    public static void setMetaData(String key, String value) {}

    /** There is no test suite here. */
    public static void launchTestSuite(Context context) {
    }
}
