/* Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here): hands out a token kept on the device, and delivers a message a caller sends to the app's messaging service (see FirebaseMessagingService). */
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

import standin.StandIn;

public class FirebaseMessaging {
    private static final String PREFS = "standin.firebase.messaging";
    private final Application app;

    private FirebaseMessaging(Application app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        return StandIn.perProcess(FirebaseMessaging.class, () -> new FirebaseMessaging(android.app.ActivityThread.currentApplication()));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The device's token; a new one is made (and given to the app's service through onNewToken) when there is none. */
    public Task<String> getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            prefs().edit().putString("token", token).apply();
            Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setPackage(app.getPackageName()).putExtra("token", token);
            FirebaseMessagingService.dispatch(app, intent);
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        prefs().edit().remove("token").apply();
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enabled) {}
}
