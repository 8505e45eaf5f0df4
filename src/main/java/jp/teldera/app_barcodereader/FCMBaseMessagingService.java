/*
 * Base Firebase messaging service that forwards each new token to AppsFlyer for uninstall tracking
 * and hands every other incoming message to the subclass's onMessage. The abstract lifecycle hooks
 * are left for subclasses to implement; of them, this class itself calls only onMessage.
 */
package jp.teldera.app_barcodereader;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.teldera.app_barcodereader.util.LogUtil;

abstract public class FCMBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token){
        LogUtil.s("FCMBaseMessagingService#onNewToken: " + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // AppsFlyerのトラッキング用データは無視
        if (message.getData().containsKey("af-uinstall-tracking")) {
            // Returning here keeps AppsFlyer's tracking message away from onMessage and from any
            // notification built there.
            return;
        }
        LogUtil.s("MyFirebaseMessagingService#From: " + message.getFrom());
        onMessage(this, message);
    }

    protected abstract boolean onRecoverableError(Context context, String errorId);
    public abstract void onRegistered(Context context, String registrationId);
    protected abstract void onUnregistered(Context context, String registrationId);
    public abstract void onError(Context context, String errorId);
    protected abstract void onMessage(Context context, RemoteMessage message);

    protected void onDeletedMessages(Context context, int total) {
    }
}
