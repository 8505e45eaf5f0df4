/*
 * Helps screens deal with runtime permissions. It offers a null-tolerant grant check, opens the
 * system app-details settings page for this package, and shows a confirmation dialog that calls
 * requestPermissions only when the user presses OK. The result of that request comes back through
 * the activity's own permission-result callback with the given request code, not through this
 * class.
 */
package jp.teldera.app_barcodereader.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;

/**
 * 権限
 */
public class PermissionUtil {

    // 通知プロンプト再表示間隔
    public static final int NOTIFICATION_INTERVAL_DAYS = 30;

    /**
     * 権限チェックしアクセス権有無を返す
     */
    public static boolean havePermission(Context context, String permission) {

        // A null context or permission gives false instead of throwing. Any exception during the
        // check also ends in false.
        if (context == null || permission == null) {
            return false;
        }

        try {
            // PermissionChecker also takes app-op denials into account, not just the manifest
            // grant. The variable holds the result for whichever permission was passed in.
            int cameraAccessCheck = PermissionChecker.checkSelfPermission(context, permission);
            // 権限あり/無しの結果を判定
            return cameraAccessCheck == PermissionChecker.PERMISSION_GRANTED;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * ANDROID提供の「アプリの情報」画面を表示する
     */
    public static void openSystemAppInfo(Activity activity, boolean terminateApp) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
            // After the settings screen starts, the caller chooses to end the whole app through
            // MyApplication.terminate or to finish only this activity. A failure to start the
            // screen skips both.
            if (terminateApp) {
                MyApplication.terminate();
            } else {
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ANDROID提供の「アプリの情報」画面を表示する
     */
    public static void openSystemAppInfo(Activity activity, ActivityResultLauncher<Intent> activityResultLauncher) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // With a launcher, the caller's registered callback fires when the user leaves
            // settings, and the activity stays open. Without one, the screen is just started.
            if (activityResultLauncher == null) {
                activity.startActivity(intent);
            } else {
                activityResultLauncher.launch(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ダイアログ表示
     */
    public static void showPermissionDialog(@NonNull final Activity activity,
                                            @NonNull final FragmentManager manager,
                                            @NonNull final String title,
                                            @NonNull final String message,
                                            @NonNull final String[] permissionStr,
                                            final int callbackRequest) {
        // Delegates with no cancel listener, so pressing cancel does nothing here.
        showPermissionDialog(activity, manager, title, message, permissionStr, callbackRequest, null);
    }

    /**
     * ダイアログ表示メソッド
     *
     * @param activity
     * @param manager
     * @param title     タイトル
     * @param message   文言
     * @param permissionStr  権限文字列
     * @param callbackRequest   リクエストコード
     * @param cancel    キャンセル
     */
    public static void showPermissionDialog(@NonNull final Activity activity,
                                            @NonNull final FragmentManager manager,
                                            @NonNull final String title,
                                            @NonNull final String message,
                                            @NonNull final String[] permissionStr,
                                            final int callbackRequest,
                                            @Nullable final DialogInterface.OnClickListener cancel) {
        ConfirmationDialogFragment d = new ConfirmationDialogFragment();
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putBoolean("notes", false);
        data.putBoolean("cancel", false);
        d.setArguments(data);
        d.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button is identified by comparing which with the resource IDs R.string.ok
                // and R.string.cancel, so ConfirmationDialogFragment must report those IDs. OK
                // requests the permissions; cancel forwards to the optional listener.
                if (which == R.string.ok) {
                    ActivityCompat.requestPermissions(activity, permissionStr, callbackRequest);
                } else if (which == R.string.cancel) {
                    if (cancel != null) {
                        cancel.onClick(dialog, which);
                    }
                }
            }
        });
        // A fixed fragment tag, so a dialog that is showing can be found again under
        // "permissionDialog".
        d.show(manager, "permissionDialog");
    }
}
