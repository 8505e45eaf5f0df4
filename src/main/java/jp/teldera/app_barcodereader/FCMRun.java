/*
 * Builds a status-bar notification for a parsed data message once its icon image has loaded.
 * startNotify picks an image request by iconType and passes a callback that posts to the main
 * thread. There the notification is shown with the image, and the sound and vibration task runs.
 */
package jp.teldera.app_barcodereader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.util.NotificationUtil;

public class FCMRun {

    public static void startNotify(final Context context, final FCMMessage message){

        if (message==null)
            return;

        // A message without a key is reported through CrashExceptionHandler, and no notification
        // is made.
        if (message.messagekey==null) {
            CrashExceptionHandler.manualException("FCM Message is Empty!");
            return;
        }

        // Posting through a main-looper handler runs the notification and the sound task on the
        // main thread, whatever thread delivers the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable notifyTask = NotificationUtil.notifySoundVibTask();
        IConnectImageResponseV4 callback = new IConnectImageResponseV4(){
            @Override
            public ConnectRetry onConnect(final ImageConnect image, final int status_code, final Object tag, final ConnectRetry retry) {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            NotificationUtil.notifyFCMStatusbar(context, message, image.img);
                            notifyTask.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
                return null;
            }
        };
        try {
            ImageConnect image = new ImageConnect();
            // Uses the decoded id from FCMParser, which is null when decoding failed or no
            // iconitId was sent.
            image.iconitId = message.decode_iconitId;

            // Only the exact strings Plain and Profile select their own requests; any other value,
            // including a different case, uses the general icon request.
            if ( message.iconType.equals("Plain")){
                ImageConnectCacheManagerV4.getInstance().getOnceImageByPlainIconImageRequest(image, 0, null, callback);
            }else if ( message.iconType.equals("Profile")){
                ImageConnectCacheManagerV4.getInstance().getOnceImageByProfileIconImagePostRequest(image, 0, null, callback);
            }else{
                ImageConnectCacheManagerV4.getInstance().getOnceImageByIconImageRequest(image, 0, null, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
