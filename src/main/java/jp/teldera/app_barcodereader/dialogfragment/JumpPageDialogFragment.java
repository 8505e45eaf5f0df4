/*
 * Shows a non-cancelable dialog that asks the user to confirm opening a site, with a "don't show
 * again" checkbox and an ad area. Callers set the listener and the site text before the dialog is
 * created, because onCreateDialog reads siteText only once. Pressing OK first saves the checkbox
 * choice to SettingsV4, then notifies the listener, then dismisses the dialog. Unless the
 * ad-removal flag is set, an ad is taken from the application's preload manager on a posted
 * Runnable. That ad is then resumed and paused along with the fragment.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class JumpPageDialogFragment extends DialogFragment {

    /**
     * Gets onOkClick when OK is pressed. It may stay null, and every use checks for that.
     */
    private OnClickListener listener;

    /**
     * Messages.
     */
    private TextView msgText;
    private CheckBox checkBox;

    /**
     * Button.
     */
    private Button okBtn;
    /**
     * Read only in onCreateDialog, where it may be shortened in place. A null value is passed to
     * the format string unchanged.
     */
    private String siteText = null;

    private Handler handler;
    private ViewGroup adArea;
    /**
     * Stays null when ads are removed, when the preload manager is missing, or before the posted
     * load runs. onResume and onPause skip it in those cases.
     */
    private AdProduct ad_product;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());

        /**
         * Cancel disable.
         */
        setCancelable(false);

        /**
         * Create dialog.
         */
        dialog.setContentView(R.layout.dialog_jumppage);

        /**
         * Acquisition of each control.
         */

        msgText = (TextView) dialog.findViewById(R.id.msg);
        okBtn = (Button) dialog.findViewById(R.id.ok);
        checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        // Text over 32 characters keeps its first 32 and gets "..." added. For example, a
        // 40-character URL becomes 35 characters, and one of exactly 32 is left as is.
        if (siteText != null && siteText.length() > 32) {
            siteText = siteText.substring(0, 32).concat("...");
        }
        msgText.setText(getString(R.string.jumppage_main, siteText));

        /**
         * OK button action.
         */
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is saved before the listener runs. A save failure is only printed, and
                // the click still notifies the listener and dismisses.
                if (checkBox.isChecked()) {

                    try {
                        SettingsV4.getInstance().setJumpNotShowFlag(true);
                        SettingsV4.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.onOkClick();
                }
                dismiss();
            }
        });

        handler = new Handler();
        // 広告削除購入済み確認
        adArea = (ViewGroup) dialog.findViewById(R.id.ad_area);
        // If ad removal was bought, the area is hidden and no ad is requested at all.
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);
        } else {
            // Posting to this thread's looper runs the load after the current work finishes, so
            // the ad is placed after onCreateDialog has returned the dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        }

        return dialog;
    }
    

    @Override
    public void onResume() {
        super.onResume();
        if(ad_product != null){
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(ad_product != null){
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ad views from the area. Any exception, including adArea not having been
        // assigned, is printed and ignored.
        try {
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnClickListener {

        public void onOkClick();
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setSiteText(String siteText) {
        this.siteText = siteText;
    }

    // 広告のロード（遅延）
    private void loadAdDelay() {
        // Fetches the JUMPPAGE unit, puts its view into adArea and resumes it straight away. Any
        // failure is logged, and the dialog stays usable without an ad.
        try {
            AdmobPreloadManager manager = MyApplication.getMyApplication().getAdmobPreloadManager();
            if(manager != null){
                ad_product = manager.get(AdmobPreloadManager.UNIT_TYPE.JUMPPAGE);
                ad_product.intoView(adArea);
                ad_product.resume();
            }
        } catch (Exception ex) {
            LogUtil.e("JumpPageDialogFragment.loadAdDelay", ex.toString());
        }
    }

}
