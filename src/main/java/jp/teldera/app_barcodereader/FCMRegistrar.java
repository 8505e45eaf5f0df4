/*
 * Keeps the Firebase instance-ID token in a private SharedPreferences file along with the app
 * version code that was current when it was saved, so a saved token counts only while that version
 * still matches. register asks Firebase for the token, saves it through storeToken and then
 * reports it, or an error, to the FCMReceiver. getFCMToken and isAppVersionUp read back the same
 * two keys. checkPlayServices is separate: it reports whether Google Play services is usable and,
 * when the problem is user-recoverable, builds a resolution dialog for the caller to show.
 */
package jp.teldera.app_barcodereader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * Firebase Cloud Messaging 用ユーティリティ
 *
 */
public class FCMRegistrar {
    /**
     * Google Play Service Activity
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * SharedPreferences のファイル名
     */
    private static final String SHARED_FILE = "__fcm_register__";
    /**
     * SharedPreferences 項目名
     */
    private static final String PROPERTY_TOKEN = "fcm_token";
    /**
     * Key for the version code saved with the token; getFCMToken and isAppVersionUp compare it
     * with the current version.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * FCM ID を取得
     */
    public static String getFCMToken(Context context) {
        SharedPreferences prefs = getFCMPreferences(context);

        // An empty default means nothing is stored yet, so the caller gets "" and should register.
        String registrationId = prefs.getString(PROPERTY_TOKEN, "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // Integer.MIN_VALUE as the default makes a missing entry differ from an ordinary version
        // code, so it is treated like an app update.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        // Example: token saved under version 12 and app now at 13 gives "", forcing a new
        // registration after any version change, including a downgrade.
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * Also returns true when no version was ever saved, because the MIN_VALUE default will not
     * equal the current code.
     */
    public static boolean isAppVersionUp(Context context) {
        SharedPreferences prefs = getFCMPreferences(context);
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        return registeredVersion != currentVersion;
    }

    /**
     * FCM への登録
     */
    public static void register(final Context context, final FCMReceiver listener) {

        // With no FirebaseInstanceId the error is reported at once with an empty message; this
        // branch calls the listener directly, so callers must pass a non-null listener.
        final FirebaseInstanceId instance = FirebaseUtil.getFirebaseInstanceId(context);
        if (instance == null) {
            listener.onError(context, "");
            return;
        }

        // The success and failure listeners are attached to the results of two separate
        // getInstanceId() calls.
        instance.getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        try {
                            //Token の取得に成功
                            if (instanceIdResult == null) {
                                // A null result is reported as an error with an empty message and
                                // nothing is stored.
                                listener.onError(context, "");
                                LogUtil.e("FCMRegistrar#registe#onSuccess", "instanceIdResult is null");
                                return;
                            }

                            final String token = instanceIdResult.getToken();
                            // The token is saved before onRegistered runs, so the listener can
                            // already read it back through getFCMToken.
                            storeToken(context, token);
                            if (listener != null) {
                                listener.onRegistered(context, token);
                            }
                        } catch (Exception e) {
                            // Exceptions from saving or from the listener are only logged, so the
                            // listener gets no onError in that case.
                            LogUtil.e("FCMRegistrar#registe#onSuccess", e.toString());
                        }
                    }
                });
        instance.getInstanceId()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //Token の取得に失敗
                        try {
                            if (listener != null) {
                                // Failures always reach the listener as an empty message; the
                                // exception text goes only to the log.
                                listener.onError(context, "");
                                LogUtil.e("FCMRegistrar#register#onFailure", e.toString());
                            }
                        } catch (Exception e2) {
                            LogUtil.e("FCMRegistrar#register#onFailure", e2.toString());
                        }
                    }
                });
    }

    /**
     * 内部ストレージへ登録情報を保存
     */
    public static void storeToken(Context context, String registrationToken) {
        // Token and current version code are written together so they always describe the same
        // registration; apply() persists them asynchronously.
        final SharedPreferences prefs = getFCMPreferences(context);
        int appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_TOKEN, registrationToken);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * 内部ストレージへの登録情報アクセス用 SharedPreferences を生成する
     */
    private static SharedPreferences getFCMPreferences(Context context) {
        return context.getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE);
    }

    /**
     * アプリバージョンを取得
     */
    private static int getAppVersion() {
        // The checked NameNotFoundException is rethrown unchecked, so getFCMToken, isAppVersionUp
        // and storeToken can throw a RuntimeException.
        try {
            return DeviceUtil.getAppVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns a result object instead of showing UI itself, except for the toasts; the caller
     * decides whether to show the dialog.
     */
    public static PlayServiceResult checkPlayServices(Activity context, final Runnable cancelRun) {

        PlayServiceResult result = new PlayServiceResult();

        int status = 0;
        result.userRecoverableError = false;

        try {
            status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (status != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    // The dialog is only built, not shown; PLAY_SERVICES_RESOLUTION_REQUEST comes
                    // back to the Activity's onActivityResult, and cancelling runs cancelRun when
                    // it is non-null.
                    result.dialog = GooglePlayServicesUtil.getErrorDialog(status, context, PLAY_SERVICES_RESOLUTION_REQUEST,
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    if (cancelRun != null)
                                        cancelRun.run();
                                }
                            }
                    );
                    result.userRecoverableError = true;
                } else {
                    // For an error the user cannot fix, a toast is shown and dialog stays null.
                    Toast.makeText(context, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                }
                result.available = false;
            } else {
                result.available = true;
            }
        } catch (Exception e) {
            // Any exception during the check is treated as unavailable and shown with the same
            // toast.
            result.available = false;

            Toast.makeText(context, R.string.failed_connect, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public static void checkDevice(Context context) throws Exception {
    }

    public static void checkManifest(Context context) throws Exception {
    }

    /**
     * dialog is set only when userRecoverableError is true; available is true only for
     * ConnectionResult.SUCCESS.
     */
    public static class PlayServiceResult {
        public boolean available;
        public boolean userRecoverableError;
        public Dialog dialog;
    }
}
