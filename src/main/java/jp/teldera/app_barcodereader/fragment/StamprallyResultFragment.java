package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.stamprally.GetStamprallyResultTask;
import jp.teldera.app_barcodereader.connect.stamprally.PostStamprallySendmailTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * スタンプラリーの抽選結果
 * Argument "result" is a GetStamprallyResultTask.RESULT_* value. A winner enters a mail address
 * for the prize; once it is sent the result reads as done and the activity returns RESULT_OK.
 */
public class StamprallyResultFragment extends BaseFragment {
    private ViewGroup baseLayout;
    private TextView messageText;
    private ViewGroup mailArea;
    private EditText emailEdit;
    private EditText confirmEdit;
    private Button submitBtn;
    private View progressBar;
    private AdProduct ad_product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_stamprally_result, container, false);
        messageText = baseLayout.findViewById(R.id.message);
        mailArea = baseLayout.findViewById(R.id.contentArea);
        emailEdit = baseLayout.findViewById(R.id.emailEdit);
        confirmEdit = baseLayout.findViewById(R.id.confirmEdit);
        submitBtn = baseLayout.findViewById(R.id.submitBtn);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        int result = getArguments() != null ? getArguments().getInt("result") : 0;
        showResult(result);

        handler = new Handler();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString();
                if (!email.equals(confirmEdit.getText().toString())) {
                    showDialog(R.string.collabo_campaign_mail_confirm_error_title, R.string.collabo_campaign_mail_confirm_error_msg);
                    confirmEdit.setText(null);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showDialog(R.string.collabo_campaign_mail_invalid_error_title, R.string.collabo_campaign_mail_invalid_error_msg);
                    confirmEdit.setText(null);
                } else {
                    new PostStamprallySendmailTask(handler, new SendmailListener()).execute(StamprallyManager.getInstance().getResultId(), email);
                }
            }
        });

        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ad_product = AdProxy.adCreator_stamprallyResult().create(getActivity());
                        ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
                        ad_product.start();
                    } catch (Exception e) {
                        LogUtil.e("StamprallyResultFragment.loadAd", e.toString());
                    }
                }
            });
        }
        return baseLayout;
    }

    private void showResult(int result) {
        switch (result) {
            case GetStamprallyResultTask.RESULT_HIT:
                messageText.setText(R.string.stamprally_result_hit);
                mailArea.setVisibility(View.VISIBLE);
                break;
            case GetStamprallyResultTask.RESULT_DONE:
                messageText.setText(R.string.stamprally_result_done);
                mailArea.setVisibility(View.GONE);
                break;
            default:
                messageText.setText(R.string.stamprally_result_lose);
                mailArea.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ad_product != null) {
            ad_product.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ad_product != null) {
            ad_product.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ad_product != null) {
            ad_product.destroy();
            ad_product = null;
        }
        MyApplication.cleanupView(baseLayout);
    }

    private void showDialog(int titleId, int messageId) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", MyApplication.getResourceString(titleId));
        args.putString("message", MyApplication.getResourceString(messageId));
        dialog.setArguments(args);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
    }

    private class SendmailListener implements PostStamprallySendmailTask.Listener {
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            submitBtn.setEnabled(false);
        }

        @Override
        public void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (!"OK".equals(result)) {
                onError();
                return;
            }
            try {
                StamprallyManager.getInstance().setSendmail(true);
                StamprallyManager.getInstance().save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showResult(GetStamprallyResultTask.RESULT_DONE);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
        }

        @Override
        public void onError() {
            progressBar.setVisibility(View.GONE);
            submitBtn.setEnabled(true);
            showDialog(R.string.error, R.string.failed_connect);
        }
    }
}
