/*
 * Wraps one FirebaseAnalytics handle in a lazily created, process-wide instance. logEvent and
 * setUserProperty are silently dropped until initialize has been given a Context, so initialize
 * must run first for events to be recorded. getInstance is not synchronized.
 */
package jp.teldera.app_barcodereader.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {

    private static FirebaseAnalyticsUtil singleton;
    private FirebaseAnalyticsUtil() {
        mFirebaseAnalytics = null;
    }

    public static FirebaseAnalyticsUtil getInstance() {
        if(singleton == null) {
            singleton = new FirebaseAnalyticsUtil();
        }
        return singleton;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    public void initialize(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String eventName, Bundle eventBundle) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, eventBundle);
    }

    public void setUserProperty(String propertyName, String propertyValue) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
    }
}
