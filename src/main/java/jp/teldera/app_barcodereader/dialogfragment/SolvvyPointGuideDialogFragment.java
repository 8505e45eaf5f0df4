/*
 * Shows a full-screen, non-cancellable guide that starts with a progress spinner while
 * PointMissionTask fetches the point status. When that status yields positive points, the campaign
 * images and a message with the count replace the spinner; otherwise the plain guide images do.
 * The content image runs the positive listener and the back button runs the back listener, and
 * each then dismisses. Every creation also records the current time as the guide timestamp in
 * SettingsV4 and saves it.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * ソルビーポイントガイドダイアログ
 */
public class SolvvyPointGuideDialogFragment extends BaseDialogFragment {

    private View.OnClickListener positiveBtnListener;
    private View.OnClickListener backBtnListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        // With both set, only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        //タイトルを消す
        Window window = dialog.getWindow();
        if (window != null) {
            // On Android, requestFeature must come before setContentView or it throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // Transparent window background, so only the layout's own graphics appear.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.setContentView(R.layout.dialog_solvvypoint_guide);

        ImageButton contentImage = (ImageButton) dialog.findViewById(R.id.contentImage);
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.backBtn);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

        final Handler uiHandler = new Handler();

        // Loading state: INVISIBLE keeps the image's space reserved while the spinner shows, and
        // the message stays GONE until campaign points arrive.
        contentImage.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Results are delivered through uiHandler, so the views below are changed from the
        // handler's thread.
        new PointMissionTask(uiHandler, new PointMissionTask.Listener() {
            @Override
            public void onPostExecute(PointStatusResponse result) {
                int points = 0;
                // Points count only when the response status equals "NONE". A null result, any
                // other status, or onError all give 0 and the plain guide.
                if (result != null
                        && "NONE".equals(result.status)) {
                    points = result.points;
                }
                showContents(points);
            }

            @Override
            public void onError() {
                showContents(0);
            }

            private void showContents(int points) {
                // getString throws when the fragment is no longer attached, for example if the
                // task finishes after dismissal. This catch keeps that from crashing.
                try {
                    contentImage.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // Example: points 50 shows the campaign image and close button, and formats 50
                    // into the popup message.
                    if (points > 0) {
                        contentImage.setImageResource(R.mipmap.solvvypoint_guide_campaign);
                        backBtn.setImageResource(R.mipmap.solvvypoint_guide_campaign_close);
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(getString(R.string.membershipcampaign_popup2, points));

                    } else {
                        contentImage.setImageResource(R.mipmap.solvvypoint_guide);
                        backBtn.setImageResource(R.mipmap.solvvypoint_guide_close);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(getContext(), 12L);

        // dismiss runs even if the listener throws, because the listener call has its own catch.
        contentImage.setOnClickListener(view -> {
            try {
                if (positiveBtnListener != null) {
                    positiveBtnListener.onClick(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });

        backBtn.setOnClickListener(view -> {
            try {
                if (backBtnListener != null) {
                    backBtnListener.onClick(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });

        //ガイド表示日時を保存
        SettingsV4.getInstance().setPointMissionGuideTimestamp(System.currentTimeMillis());
        // A failed save is only printed; the dialog is still returned and shown.
        try {
            SettingsV4.getInstance().save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    //遷移ボタンリスナー
    public void setPositiveBtnListener(View.OnClickListener positiveBtnListener) {
        this.positiveBtnListener = positiveBtnListener;
    }

    //戻るボタンリスナー
    public void setBackBtnListener(View.OnClickListener backBtnListener) {
        this.backBtnListener = backBtnListener;
    }

}
