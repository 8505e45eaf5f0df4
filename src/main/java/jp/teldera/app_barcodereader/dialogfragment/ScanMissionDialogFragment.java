/*
 * Shows a bottom sheet with a points message, an ad area and a reward button that the host drives
 * through status updates. The caller sets points and the listener before the dialog is built,
 * because onCreateDialog reads points once. The button starts disabled with loading text, and only
 * a RECIEVED status enables it; a click disables it again and calls the listener. The ad is loaded
 * on a posted task unless the delete-ad flag is set. It is then resumed and paused with the
 * fragment, and its views are cleared when the view is destroyed.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class ScanMissionDialogFragment extends BottomSheetDialogFragment {

    /**
     * Read only in onCreateDialog, so setPoints after creation does not change the message. A
     * value of 0 or below selects the message without a number.
     */
    private int points;
    private ScanMissionDialogListener listener;
    private Button wupBtn;
    private ViewGroup adArea;
    /**
     * Stays null until loadAdDelay succeeds, which is why the lifecycle hooks check for null.
     */
    private AdProduct ad_product;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
        // Touches outside do not close the sheet; backBtn's dismiss() is the explicit way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_scanmission);

        TextView caption = (TextView)dialog.findViewById(R.id.caption);
        TextView message = (TextView)dialog.findViewById(R.id.message);
        ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.backBtn);
        wupBtn = (Button)dialog.findViewById(R.id.wupBtn);

        String pointName = getString(R.string.scanmission_name);
        if(null != caption){
            caption.setText(getString(R.string.pointaction_caption, pointName));
        }
        if (null != message) {
            String msg;
            if (points > 0) {
                msg = getString(R.string.pointaction_msg, points);
            } else {
                msg = getString(R.string.pointaction_msg0);
            }
            message.setText(msg);
        }

        if(null != wupBtn) {
            wupBtn.setEnabled(false);
            wupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button disables itself before calling the listener, so a double tap
                    // calls showWupReward only once until a RECIEVED status enables it again.
                    view.setEnabled(false);
                    if(null != listener){
                        listener.showWupReward();
                    }
                }
            });
        }
        if(null != backBtn){
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        if(null != wupBtn){
            wupBtn.setEnabled(false);
            wupBtn.setText(R.string.loading);
        }

        Handler handler = new Handler();
        adArea = (ViewGroup)dialog.findViewById(R.id.ad_area);
        if(SettingsV4.getInstance().getDeleteAdFlag()){
            adArea.setVisibility(View.GONE);
        }else {
            // post runs loadAdDelay on a later turn of the current thread's looper, after
            // onCreateDialog has returned the dialog.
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
        if(null != ad_product){
            try {
                ad_product.resume();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != ad_product){
            try{
                ad_product.pause();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The catch also covers a null adArea, for example when the view is destroyed without
            // the dialog having been built.
            adArea.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadAdDelay() {
        try {
            AdmobPreloadManager sharedManager = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (null != sharedManager) {
                ad_product = sharedManager.get(AdmobPreloadManager.UNIT_TYPE.SCANMISSION);
                ad_product.intoView(adArea);
                // Because the load is posted, onResume can run while ad_product is still null, so
                // the product is resumed here directly.
                ad_product.resume();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setListener(ScanMissionDialogListener listener){
        this.listener = listener;
    }
    public void setPoints(int p){
        points = p;
    }
    /**
     * A null status is ignored. PREPARED and the three error states disable the button, and SHOW
     * disables it but keeps the reward label. If this is called before onCreateDialog, wupBtn is
     * null and the exception is caught and printed.
     */
    public void onChangeWupStatus(WupMissionActivity.WUP_STATUS status){
        if(null == status){
            return;
        }
        try {
            switch (status) {
                case PREPARED:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.loading);
                    break;
                case RECIEVED:
                    wupBtn.setEnabled(true);
                    wupBtn.setText(R.string.pointaction_wup1);
                    break;
                case SHOW:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.pointaction_wup1);
                    break;
                case PREPARE_ERROR:
                case RECIEVE_ERROR:
                case SHOW_ERROR:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.error);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to start the reward flow when the enabled button is tapped.
     */
    public interface ScanMissionDialogListener {
        void showWupReward();
    }
}
