/*
 * Shows a transparent, title-less dialog anchored at the bottom centre that announces stamps
 * gained in the stamp rally. It builds an HTML message from the current stamp count and the double
 * flag, and shows a Rakuten notice when any newly counted stamp carries that mission. Callers must
 * call setDouble and setListener before the dialog is created, because onCreateDialog reads both.
 * Unless the ad-delete setting is on, a preloaded ad is placed in the ad area on a posted runnable
 * and follows the resume/pause lifecycle. The dialog closes on a tap on the content area or 5000
 * ms after creation, whichever comes first.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * スタンプ獲得ダイアログ
 */
public class StamprallyGetDialogFragment extends BaseDialogFragment {
    /**
     * Null when ads are turned off, when the preload manager is missing, or before the posted load
     * has run, so every use checks for null first.
     */
    private AdProduct ad_product;
    private ViewGroup adArea;
    private OnClickListener listener;
    /**
     * True when two stamps were gained at once. It adds the double prefix and a line break to the
     * message, and makes the Rakuten check look at two earlier counts instead of one.
     */
    private boolean isDouble;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireActivity());
        Window window = dialog.getWindow();
        if(window != null){
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setWindowAnimations(R.style.StamprallyGetDialogAnimation);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        dialog.setContentView(R.layout.dialog_stamprally_get);

        ViewGroup contentArea = (ViewGroup) dialog.findViewById(R.id.contentArea);
        ImageView stampCheck = dialog.findViewById(R.id.stamp_check);
        TextView stampMsg = dialog.findViewById(R.id.stamp_msg);
        ViewGroup rakutenArea = dialog.findViewById(R.id.rakuten_area);
        TextView rakutenMsg = dialog.findViewById(R.id.rakuten_msg);

        StringBuilder stampMsgText = new StringBuilder();
        if (isDouble) {
            stampMsgText.append(getString(R.string.stamprally_double_msg));
        }
        int count = StamprallyManager.getInstance().getCount();
        stampMsgText.append(getString(R.string.stamprally_get_msg, count));
        // A count at or above the maximum shows the check mark and appends the completion text.
        // The html_br separator is added only in the double case, before that text.
        if (count >= StamprallyManager.getMaxCount()) {
            stampCheck.setVisibility(View.VISIBLE);
            if (isDouble) {
                stampMsgText.append(getString(R.string.html_br));
            }
            stampMsgText.append(getString(R.string.stamprally_complete_msg));
        } else {
            stampCheck.setVisibility(View.GONE);
        }
        // Parsed as HTML so markup inside the string resources, such as the html_br separator, is
        // rendered rather than shown as text.
        stampMsg.setText(Html.fromHtml(stampMsgText.toString()));


        // The counts are checked from newest to oldest. With count 5 and isDouble, counts 4 and 3
        // are checked, and the first match shows the area and stops the loop. If nothing matches,
        // the last pass leaves the area GONE.
        int get_cnt = isDouble ? 2 : 1;
        for (int i = 1; i <= get_cnt; i++) {
            if (StamprallyManager.hasRakutenMission(count - i)) {
                rakutenArea.setVisibility(View.VISIBLE);
                rakutenMsg.setText(Html.fromHtml(getString(R.string.stamprally_rakuten_get_msg)));
                break;
            } else {
                rakutenArea.setVisibility(View.GONE);
            }
        }

        // The listener, if one is set, is notified before dismissal.
        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onItemClick();
                }
                dismiss();
            }
        });

        // Both runnables below run on this handler only after onCreateDialog has returned the
        // dialog.
        Handler handler = new Handler();

        adArea = (ViewGroup) dialog.findViewById(R.id.ad_area);
        if(SettingsV4.getInstance().getDeleteAdFlag()) {//広告非表示の場合、見えなくする
            adArea.setVisibility(View.GONE);
        }else {
            // Posting defers the ad lookup until after the dialog setup finishes, and adArea is
            // already assigned by then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        }

        //表示から5秒後に消す
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from this late dismiss is caught and printed, so it does not
                // escape the posted runnable.
                try {
                    dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, 5000);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        //広告削除フラグによって処理が決まる
        if (ad_product != null) {
            try {
                ad_product.resume();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //広告削除フラグによって処理が決まる
        if (ad_product != null) {
            try {
                ad_product.pause();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //広告削除
        try {
            // adArea is assigned only in onCreateDialog. Any failure here is caught and printed.
            adArea.removeAllViews();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdDelay() {
        try {
            AdmobPreloadManager manager = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (manager != null) {
                // Takes the preloaded ad for the stamp-rally slot, inserts it into adArea and
                // resumes it. Any exception is logged instead of rethrown.
                ad_product = manager.get(AdmobPreloadManager.UNIT_TYPE.STAMPRALLY_GET);
                ad_product.intoView(adArea);
                ad_product.resume();
            }
        } catch(Exception e) {
            LogUtil.e("loadAdDelay",  e.toString());
        }
    }

    /**
     * Must be set before the dialog is created for taps to be reported.
     */
    public void setListener(OnClickListener l){
        listener = l;
    }

    /**
     * Read only in onCreateDialog, so it takes effect only if called before the dialog is created.
     */
    public void setDouble(boolean flg) {
        isDouble = flg;
    }

    public interface OnClickListener{
        void onItemClick();
    }
}
