/*
 * Shows a bottom sheet guide after a read result. Points given through setPoints before creation
 * choose the campaign image with a count message, or the plain image when 0. Tapping the image
 * calls the listener and dismisses; the back button only dismisses. Unless the delete-ad flag is
 * set, a preloaded ad is placed into ad_area. onResume and onPause forward to that ad, and
 * onDestroyView empties the area.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * ソルビーポイントガイドダイアログ
 */
public class SolvvyPointResultGuideDialogFragment extends BottomSheetDialogFragment {
    private View.OnClickListener listener;
    /**
     * Read only in onCreateDialog, so setPoints must be called before the dialog is created. The
     * default 0 shows the plain variant.
     */
    private int points = 0;

    private AdProduct ad_product;
    private ViewGroup adArea;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
        dialog.setContentView(R.layout.dialog_solvvypoint_resultguide);

        // findViewById on the dialog can return null, hence the null checks before each view is
        // used.
        ImageButton contentImage = (ImageButton) dialog.findViewById(R.id.contentImage);
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.backBtn);

        if (messageText != null) {
            if (points > 0) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.membershipcampaign_popup, points));

            } else {
                messageText.setVisibility(View.GONE);
            }
        }

        if (contentImage != null) {
            if (points > 0) {
                contentImage.setImageResource(R.mipmap.solvvypoint_resultguide_campaign);
            } else {
                contentImage.setImageResource(R.mipmap.solvvypoint_resultguide);
            }
            contentImage.setOnClickListener(view -> {
                try {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    // Inside the same try as the listener, so an exception from the listener skips
                    // dismiss.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(view -> {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        //広告エリア
        final Handler uiHandler = new Handler();
        adArea = dialog.findViewById(R.id.ad_area);
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            // Posting defers the ad load until after onCreateDialog has returned and the dialog
            // setup continues.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        } else {
            adArea.setVisibility(View.GONE);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ad_product stays null until loadAdDelay succeeds, so resume and pause are skipped when
        // no ad was loaded.
        if (ad_product != null) {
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
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Detaches the ad view from the area as the view hierarchy is torn down. Exceptions
            // here, such as a null area, are only printed.
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * 広告ロード
     */
    private void loadAdDelay() {
        try {
            // With no manager, ad_product stays null and the area shows nothing.
            AdmobPreloadManager manager = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (manager != null) {
                // Takes the preloaded ad for this result unit, attaches it to adArea, then resumes
                // it. Any failure is logged and the sheet stays usable without an ad.
                ad_product = manager.get(AdmobPreloadManager.UNIT_TYPE.READRESULT_SOLVVY);
                ad_product.intoView(adArea);
                ad_product.resume();
            }
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }
}
