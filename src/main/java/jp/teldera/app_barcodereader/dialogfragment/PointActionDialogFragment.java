/*
 * Shows a full-screen, transparent-background dialog that reports points earned for an action,
 * with an optional button that requests a further reward through a listener and an ad slot at the
 * bottom. The host must call setActionAndPoints, setWupStatus and setListener before showing it,
 * because onCreateDialog reads those fields once to choose the caption, the message and which
 * buttons appear. Afterwards the host pushes reward-loading progress through onChangeWupStatus,
 * which only changes the reward button. The ad is loaded after the dialog is built and is resumed
 * and paused with the fragment.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class PointActionDialogFragment extends DialogFragment {
    private PointActionDialogListener listener = null;

    private AdProduct ad_product;
    private ViewGroup adArea;

    /**
     * Set by setActionAndPoints before showing; both are written in onSaveInstanceState so a
     * recreated dialog rebuilds the same caption and message, and both default to 0.
     */
    private long action = 0;
    private int points = 0;

    /**
     * Null at creation means the reward button is hidden and the plain close button is shown
     * instead.
     */
    private WupMissionActivity.WUP_STATUS wupStatus = null;
    /**
     * Kept as a field so onChangeWupStatus can update the button after onCreateDialog has
     * returned.
     */
    private Button wupBtn = null;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // On recreation the saved values replace whatever the setters put in, and a missing key
        // falls back to 0.
        if(savedInstanceState != null) {
            action = savedInstanceState.getLong("action", 0);
            points = savedInstanceState.getInt("points", 0);
        }
        Dialog dialog = new Dialog(requireActivity());
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window != null) {
            // requestFeature has to run before setContentView, because Android rejects feature
            // requests once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_pointaction);

        TextView caption = dialog.findViewById(R.id.caption);
        TextView msg = dialog.findViewById(R.id.message);
        Button closeBtn = dialog.findViewById(R.id.closeBtn);
        Button backBtn = dialog.findViewById(R.id.backBtn);
        this.wupBtn = dialog.findViewById(R.id.wupBtn);

        // 強制バージョンアップの報酬
        if(action == 17L) {
            caption.setText(R.string.forceverup_thanks);
            try {
                SettingsV4.getInstance().setForceVerupRewards(0);
                SettingsV4.getInstance().save();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // A positive resource id from getCaptionId is shown inside the pointaction_caption
            // format; 0 or a negative id falls back to the generic pointaction_title string.
            int captionId = PointMissionManager.getCaptionId ( action );
            caption.setText(getString(R.string.pointaction_caption, captionId>0?getString(captionId):getString(R.string.pointaction_title)));
        }
        // For example, points 30 fills pointaction_msg with 30, while points 0 or a negative value
        // uses pointaction_msg0, which takes no number.
        msg.setText(points>0? getString(R.string.pointaction_msg, points) : getString(R.string.pointaction_msg0));

        // Starts disabled, and only the RECIEVED status in onChangeWupStatus enables it.
        wupBtn.setEnabled(false);
        wupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button disables itself before it notifies the listener, so a double tap
                // yields a single showWupReward call; it stays disabled until a later RECIEVED
                // status.
                view.setEnabled(false);
                if(listener != null) {
                    listener.showWupReward();
                }
            }
        });

        // The close and back buttons both just dismiss, and any exception from dismiss() is
        // printed instead of propagated.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Exactly one of the reward button and the close button is visible; with a status present,
        // the button's text and enabled state are set right away from that status.
        if(wupStatus == null) {
            wupBtn.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            wupBtn.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.GONE);
            onChangeWupStatus(this.wupStatus);
        }

        // ★広告処理 広告削除フラグがtrueなら広告を表示しない
        final Handler handler = new Handler();
        adArea = dialog.findViewById(R.id.ad_area);
        // When ads are turned off, the ad area is hidden and ad_product stays null, so onResume
        // and onPause have nothing to forward.
        if(SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);
        } else {
            // Posting defers loadAdDelay to a later turn of the creating thread's message queue,
            // which runs after onCreateDialog has returned and the dialog's views exist.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("action", action);
        outState.putInt("points", points);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until loadAdDelay has produced an ad; any error from the ad is printed and
        // ignored.
        if(this.ad_product != null) {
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
        if(this.ad_product != null) {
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
            // Detaches the ad's view from the ad area when the fragment's view is torn down; an
            // exception is printed, not thrown.
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdDelay() {
        try {
            // Without a preload manager no ad is placed and ad_product stays null; otherwise the
            // POINTACTION unit is inserted into adArea and resumed at once, because onResume may
            // already have run before this posted call.
            AdmobPreloadManager apm = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (apm != null) {
                ad_product = apm.get ( AdmobPreloadManager.UNIT_TYPE.POINTACTION );
                ad_product.intoView ( adArea );
                ad_product.resume ( );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(PointActionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only if called before onCreateDialog, because the values are read there once.
     */
    public void setActionAndPoints(long action, int points) {
        this.action = action;
        this.points = points;
    }

    /**
     * Only the value present when onCreateDialog runs decides button visibility; later changes
     * must go through onChangeWupStatus.
     */
    public void setWupStatus(WupMissionActivity.WUP_STATUS wupStatus) {
        this.wupStatus = wupStatus;
    }

    /**
     * RECIEVED is the only status that enables the button; every other status disables it and
     * shows either the loading text, the error text or the reward text. A null status is ignored.
     * If this is called before onCreateDialog, wupBtn is null and the resulting exception is
     * caught and printed.
     */
    public void onChangeWupStatus(WupMissionActivity.WUP_STATUS wupStatus) {
        if(wupStatus == null) {
            return;
        }
        try {
            switch (wupStatus) {
                case PREPARED:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.loading);
                    break;
                case PREPARE_ERROR:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.error);
                    break;
                case RECIEVED:
                    wupBtn.setEnabled(true);
                    wupBtn.setText(R.string.pointaction_wup2);
                    break;
                case RECIEVE_ERROR:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.error);
                    break;
                case SHOW:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.pointaction_wup2);
                    break;
                case SHOW_ERROR:
                    wupBtn.setEnabled(false);
                    wupBtn.setText(R.string.error);
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to start the reward flow when the reward button is tapped.
     */
    public interface PointActionDialogListener {
        void showWupReward();
    }
}
