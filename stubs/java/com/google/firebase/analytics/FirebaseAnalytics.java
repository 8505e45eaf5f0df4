/* Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is served, but needs a Firebase project and Google's servers, which no run here may reach): records the calls made. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import standin.StandIn;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StandIn.record("FirebaseAnalytics.logEvent: " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        StandIn.record("FirebaseAnalytics.setUserProperty: " + name + "=" + value);
    }
}
