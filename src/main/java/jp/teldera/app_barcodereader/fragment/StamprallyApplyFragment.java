/*
 * Lets the user apply to the stamp rally whose event id StamprallyManager holds. The rule button
 * opens the rules page in an external app. The submit button disables itself and runs
 * PostStamprallyApplyTask. The task's listener shows a progress dialog, and on an "OK" reply it
 * marks the rally as applied, saves that, and shows a result dialog whose buttons finish the
 * activity with RESULT_OK. Any other reply re-enables the button and shows an error dialog. The
 * waitDialog field is shared by the show and dismiss helpers and onDestroyView.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.connect.stamprally.PostStamprallyApplyTask;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.StamprallyDialogFragment;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.DialogUtil;

public class StamprallyApplyFragment extends BaseFragment {
    private ViewGroup baseLayout;
    private Button ruleBtn;
    private Button submitBtn;
    /**
     * Non-null only while a progress dialog created by showWaitDialog is open; it is set back to
     * null on dismissal or in onDestroyView.
     */
    private ProgressDialogFragment waitDialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle saveInstanceState) {
        baseLayout = (ViewGroup)layoutInflater.inflate(R.layout.fragment_stamprally_apply, container, false);
        ruleBtn = (Button)baseLayout.findViewById(R.id.ruleBtn);
        submitBtn = (Button)baseLayout.findViewById(R.id.submitBtn);

        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //スタンプラリー規約页へ
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectConfig.URL_STAMPRALLY_RULE));
                startActivity(intent);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ボタン連打防止
                submitBtn.setEnabled(false);

                //応募するボタンをタップしたときの処理
                String eventId = StamprallyManager.getInstance().getEventId();
                // handler is assigned further down in this same onCreateView, before the view is
                // returned, so it is already set when a tap can occur.
                PostStamprallyApplyTask task = new PostStamprallyApplyTask(handler, new PostStamprallyApplyListener());
                task.execute(eventId);
            }
        });

        handler = new Handler();
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             loadAdDelay();
                         }
                     });
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadAdDelay() {
    }

    @Override
    public void onDestroyView() {
        // The progress dialog is dismissed so it does not outlive this view, and the field is
        // cleared even if dismiss throws.
        super.onDestroyView();

        try {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        waitDialog = null;


        MyApplication.cleanupView(baseLayout);
    }

    private class PostStamprallyApplyListener implements PostStamprallyApplyTask.Listener {
        @Override
        public void onPreExecute() {
            showWaitDialog();
        }

        @Override
        public void onPostExecute(String message) {
            // Any reply other than exactly "OK", null included, goes down the error path, which
            // dismisses the progress dialog itself.
            if (!"OK".equals(message)) {
                onError();
                return;
            }

            dismissWaitDialog();

            try {
                //応募済みフラグをtrueに
                StamprallyManager.getInstance().setApplied(true);
                StamprallyManager.getInstance().save();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            StamprallyDialogFragment dialog = new StamprallyDialogFragment();
            dialog.setTitle(R.string.stamprally_apply_submit_title);
            dialog.setPositiveMessage(R.string.stamprally_apply_submit_msg);
            dialog.setPositiveButton(R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();;
                    if (activity != null) {
                        // RESULT_OK reports the successful application to the activity that
                        // started this screen.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            });
            dialog.setNeutralMessage(R.string.stamprally_pushon_msg);
            dialog.setNeutralButton(R.string.stamprally_push_settings, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent();
                        // Opens the system app-details settings page for this package, then closes
                        // this screen with the same RESULT_OK as the close button.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            });
            // Casts to the app's own FragmentActivity class imported above, not the androidx one,
            // so the host activity must be of that type.
            DialogUtil.showDialogFragment((FragmentActivity)getActivity(), dialog);
        }

        @Override
        public void onError() {
            dismissWaitDialog();
            if (submitBtn != null) {
                submitBtn.setEnabled(true);
            }
            showErrorDialog(R.string.error, R.string.failed_connect);
        }
    }

    /**
     * Does nothing while a dialog is already showing, so repeated onPreExecute calls never stack
     * dialogs.
     */
    private void showWaitDialog() {
        if (waitDialog != null) {
            return;
        }
        try {
            waitDialog = new ProgressDialogFragment();
            waitDialog.show(getParentFragmentManager(), null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog is open; after dismissing, it clears the field so showWaitDialog
     * can create a new one.
     */
    private void dismissWaitDialog() {
        try {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog(int titleId, int msgId) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        // A title or message id of zero or less leaves that key out of the bundle, so the dialog
        // is built without it.
        if (titleId > 0) {
            bundle.putString("title", MyApplication.getResourceString(titleId));
        }
        if (msgId > 0) {
            bundle.putString("message", MyApplication.getResourceString(msgId));
        }
        dialog.setArguments(bundle);
        DialogUtil.showDialogFragment((FragmentActivity)getActivity(), dialog);
    }
}
