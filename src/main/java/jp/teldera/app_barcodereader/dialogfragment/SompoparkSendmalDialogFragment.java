/*
 * Takes an email address for the "sompo01c" campaign in two fields, checks it, and sends it with
 * CollaboCampaignSendmailTask. While the task runs, both fields and the submit button are
 * disabled. On "OK", a sent flag is saved in SettingsV4 and a confirmation is shown; confirming it
 * closes this dialog. Any other result, or an error, shows a message whose confirmation re-enables
 * the form for another try. SompoparkDialogFragment reads the sent flag to keep its result button
 * disabled.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.connect.collabo.CollaboCampaignSendmailTask;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.DialogUtil;

public class SompoparkSendmalDialogFragment extends DialogFragment {
    // 変数
    private EditText emailEdit;
    private EditText confirmEdit;
    private Button submitBtn;
    private ImageButton backBtn;
    private ProgressBar progressBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ハンドラ
        final Handler handler = new Handler();

        final Dialog dialog = new Dialog(getActivity());
        // Outside touches do not dismiss the dialog, so a stray tap does not discard the typed
        // input.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window!=null){
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_sompopark_sendmail);

        //UI初期化
        emailEdit = dialog.findViewById(R.id.emailEdit);
        confirmEdit = dialog.findViewById(R.id.confirmEdit);
        submitBtn = dialog.findViewById(R.id.submitBtn);
        backBtn = dialog.findViewById(R.id.backBtn);
        progressBar = dialog.findViewById(R.id.progressBar);
        // Hidden until a send starts.
        progressBar.setVisibility(View.GONE);

        //リスナー登録
        submitBtn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                String email = emailEdit.getText().toString();
                String confirm = confirmEdit.getText().toString();
                if(!email.equals(confirm)){
                    //未確認ダイアログ
                    showDialog(R.string.collabo_campaign_mail_confirm_error_title, R.string.collabo_campaign_mail_confirm_error_msg, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Only the confirmation field is cleared, so the user retypes it
                            // against the address that was kept.
                            confirmEdit.setText(null);
                        }
                    });
                }else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    //形式不正ダイアログ
                    showDialog(R.string.collabo_campaign_mail_invalid_error_title, R.string.collabo_campaign_mail_invalid_error_msg, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            confirmEdit.setText(null);
                        }
                    });
                }else {
                    // The email field's text is sent as typed. At this point it is known to equal
                    // the confirmation and to match the pattern.
                    new CollaboCampaignSendmailTask(handler, new CollaboCampaignSendmailListener()).execute("sompo01c", email);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                dismiss();
            }
        });

        return dialog;
    }

    //============================================================
    // ダイアログ表示
    //============================================================
    private void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();

        Bundle args = new Bundle();
        // A title or message ID of 0 is left out of the arguments.
        if(titleId>0) args.putString("title", MyApplication.getResourceString(titleId));
        if(messageId>0) args.putString("message", MyApplication.getResourceString(messageId));
        dialog.setArguments(args);
        if(listener!=null) dialog.setListener(listener);

        // The cast requires the host activity to be the app's FragmentActivity.
        DialogUtil.showDialogFragment((FragmentActivity) getActivity(), dialog);
    }

    //============================================================
    // メール送信リスナー
    //============================================================
    private class CollaboCampaignSendmailListener implements CollaboCampaignSendmailTask.Listener {

        //実行前
        @Override
        public void onPreExecute() {
            // The whole form is locked so the address cannot change, or be sent twice, while the
            // request runs.
            progressBar.setVisibility(View.VISIBLE);
            emailEdit.setEnabled(false);
            confirmEdit.setEnabled(false);
            submitBtn.setEnabled(false);
        }

        //実行後
        @Override
        public void onPostExecute(String result) {
            if("OK".equals(result)){
                // 送信済フラグ
                try {
                    // If saving throws, the error is only logged and the success message still
                    // shows, but the flag may not persist.
                    SettingsV4.getInstance().setSompoparkCampaignSendmail(true);
                    SettingsV4.getInstance().save();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // 表示
                showDialog(0, R.string.collabo_campaign_sendmail_submit, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Confirming the success message closes the form.
                        dismiss();
                    }
                });
            }else{
                // Any non-"OK" result, null included, goes through the same error path.
                onError();
            }
        }

        //エラー
        @Override
        public void onError() {
            // エラーメッセージ
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            // Unlike showDialog, this message has no title and is shown directly through the
            // parent fragment manager.
            Bundle args = new Bundle();
            args.putString("message", MyApplication.getResourceString(R.string.collabo_campaign_error));
            dialog.setArguments(args);
            dialog.setListener(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // Confirming the error unlocks the form and hides the progress bar so the user
                    // can try again.
                    progressBar.setVisibility(View.GONE);
                    emailEdit.setEnabled(true);
                    confirmEdit.setEnabled(true);
                    submitBtn.setEnabled(true);
                }
            });
            dialog.show(getParentFragmentManager(), null);
        }
    }
}
