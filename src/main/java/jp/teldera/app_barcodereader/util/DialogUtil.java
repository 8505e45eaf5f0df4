/*
 * Builds progress and message dialog fragments, packs their settings into an argument Bundle, and
 * hands each one to showDialogFragment, which adds it to the activity's support fragment manager.
 * Each show method catches its own exceptions and prints them. It reports failure by returning
 * null or by not showing the dialog. The server message dialog also clears the shared ServerInfo
 * once the user answers it.
 */
package jp.teldera.app_barcodereader.util;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.server.ServerInfo;

public class DialogUtil {

    /**
     * Stores the message resource id under "messageId" and the cancel flag under "cancel", and
     * attaches the cancel listener. It returns the same fragment so the caller can dismiss it
     * later, or null if an exception occurs. It does not check callingActivity itself: with a null
     * activity, showDialogFragment returns without adding anything, and the dialog returned here
     * was never shown.
     */
    public static ProgressDialogFragment showConnectProgressDialog(FragmentActivity callingActivity, int messageId, boolean isCancelable, DialogInterface.OnCancelListener listener) {
        try {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("messageId", messageId);
            bundle.putBoolean("cancel", isCancelable);
            dialog.setArguments(bundle);
            dialog.setCancelListener(listener);
            showDialogFragment(callingActivity, dialog);
            return dialog;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SimpleDialogFragment showServerMessageDialog(FragmentActivity callingActivity, ServerInfo info, DialogInterface.OnClickListener listener) {
        if (callingActivity == null || info == null) {
            return null;
        }
        try {
            LogUtil.s("---------------");
            LogUtil.s(info.getMessage());
            LogUtil.s("---------------");
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("cancel", false);
            bundle.putString("message", info.getMessage());
            dialog.setArguments(bundle);
            // The caller's listener, if any, runs before ServerInfo is cleared, and this happens
            // for whichever button is pressed.
            dialog.setListener((dialog2, which) -> {
                if (listener != null) {
                    listener.onClick(dialog2, which);
                }
                // 表示済の場合は再度表示しない
                ServerInfo.getInstanceNoWait().clear();
            });
            showDialogFragment(callingActivity, dialog);
            return dialog;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Adding with a null tag means repeated calls stack separate dialogs instead of
            // replacing one. commitAllowingStateLoss lets the commit go through after the activity
            // state is saved, though the dialog may then be missing when the activity is restored.
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with a title and message, with the cancel flag set to false. The listener
     * receives button clicks directly, and no reference is returned, so the caller has no handle
     * with which to dismiss it.
     */
    public static void showQuitDialog(FragmentActivity callingActivity, String title, String message, final DialogInterface.OnClickListener listener) {
        if(callingActivity == null) {
            return;
        }
        try {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("cancel", false);
            bundle.putString("title", title);
            bundle.putString("message", message);
            dialog.setArguments(bundle);
            dialog.setListener(listener);
            showDialogFragment(callingActivity, dialog);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
