/*
 * Callbacks that FCMMessagingService relays to the registered receiver: registration,
 * unregistration, errors and each incoming message.
 */
package jp.teldera.app_barcodereader;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface FCMReceiver {
	void onRegistered(Context context, String registrationId);
	void onUnregistered(Context context, String registrationId);
	void onError(Context context, String errorId);
	void onMessage(Context context, RemoteMessage message);
}
