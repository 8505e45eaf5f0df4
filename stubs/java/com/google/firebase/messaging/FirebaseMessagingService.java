/* Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here): hands out a token kept on the device, and delivers a message a caller sends to the app's messaging service (see FirebaseMessagingService). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * As in the real SDK, the app's service gets its events as intents: ACTION_MESSAGING_EVENT (the
 * extras are the message) calls onMessageReceived, ACTION_NEW_TOKEN calls onNewToken. A caller
 * delivers a message with deliver(context, message), which starts the service declared for
 * com.google.firebase.MESSAGING_EVENT in the manifest.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /** Delivers the message to the app's messaging service. */
    public static void deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        intent.putExtras(new android.os.Bundle(message.toBundle()));
        dispatch(context, intent);
    }

    static void dispatch(Context context, Intent intent) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) return;
        intent.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        context.startService(intent);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) onNewToken(intent.getStringExtra("token"));
            else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
