/* Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is served, but needs a Firebase project and Google's servers, which no run here may reach): records the calls made. */
package com.google.firebase.crashlytics;

import standin.StandIn;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        StandIn.record("FirebaseCrashlytics.recordException: " + throwable);
    }
}
