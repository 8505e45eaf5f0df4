/* Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid is served, but needs a Firebase project and Google's servers, which no run here may reach): its token is the messaging stand-in's token, as with the real SDK. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return FirebaseMessaging.getInstance().getToken().continueWith(task -> {
            final String token = task.getResult();
            return (InstanceIdResult) () -> token;
        });
    }
}
