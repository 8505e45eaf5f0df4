/*
 * Runs a campaign dialog for the campaign code "sompo01c" with four buttons: detail opens a web
 * page, apply and result each start a task, and back dismisses. The starting state depends on the
 * isFirst flag, which is set before creation. When it is true, apply is enabled at once and the
 * result button and progress bar are hidden. When it is false, both buttons start disabled and an
 * info task decides which one to enable. Each task reports to an inner listener class that updates
 * the shared view fields. On error, that listener shows a SimpleDialogFragment whose confirmation
 * restores the buttons. A winning result opens SompoparkSendmalDialogFragment, and the sendmail
 * flag that dialog stores in SettingsV4 keeps the result button disabled on later lookups.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.connect.collabo.CollaboCampaignApplyTask;
import jp.teldera.app_barcodereader.connect.collabo.CollaboCampaignInfoTask;
import jp.teldera.app_barcodereader.connect.collabo.CollaboCampaignResultTask;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.DialogUtil;

public class SompoparkDialogFragment extends DialogFragment {
    // 変数
    private Button detailBtn;
    private Button resultBtn;
    private Button applyBtn;
    private ImageButton backBtn;
    private ProgressBar progressBar;

    /**
     * Not saved in instance state, so a recreated fragment starts at false and takes the lookup
     * path.
     */
    private boolean isFirst = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ハンドラ
        final Handler handler = new Handler();

        final Dialog dialog = new Dialog(getActivity());
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window!=null){
            // requestFeature has to come before setContentView below.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_sompopark);

        //UI初期化
        detailBtn = dialog.findViewById(R.id.detailBtn);
        resultBtn = dialog.findViewById(R.id.resultBtn);
        applyBtn = dialog.findViewById(R.id.applyBtn);
        backBtn = dialog.findViewById(R.id.backBtn);
        progressBar = dialog.findViewById(R.id.progressBar);

        //リスナー登録
        detailBtn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                // Opens the page with ACTION_VIEW, so the system chooses which app shows it.
                Uri uri = Uri.parse(ConnectConfig.WWW_HOST + "app/partner_cpn/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                // The same campaign code is passed to the apply, result and info tasks.
                new CollaboCampaignApplyTask(handler, new CollaboCampaignApplyListener()).execute("sompo01c");
            }
        });
        resultBtn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                new CollaboCampaignResultTask(handler, new CollaboCampaignResultListener()).execute("sompo01c");
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                dismiss();
            }
        });

        //UI数値設定
        if(isFirst){
            applyBtn.setEnabled(true);
            resultBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }else {
            applyBtn.setEnabled(false);
            resultBtn.setEnabled(false);

            // 状態更新
            new CollaboCampaignInfoTask(handler, new CollaboCampaignInfoListener()).execute("sompo01c");
        }

        return dialog;
    }

    //============================================================
    // ダイアログ表示
    //============================================================
    private void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        // A title or message ID of 0 leaves that key out of the arguments, so callers pass 0 to
        // get a message-only dialog.
        SimpleDialogFragment dialog = new SimpleDialogFragment();

        Bundle args = new Bundle();
        if(titleId>0) args.putString("title", MyApplication.getResourceString(titleId));
        if(messageId>0) args.putString("message", MyApplication.getResourceString(messageId));
        dialog.setArguments(args);
        if(listener!=null) dialog.setListener(listener);

        // The cast requires the host activity to be the app's FragmentActivity.
        DialogUtil.showDialogFragment((FragmentActivity) getActivity(), dialog);
    }

    //============================================================
    // setter
    //============================================================
    public void setFirstFlag(boolean isFirst) {
        this.isFirst = isFirst;
    }

    private class CollaboCampaignInfoListener implements CollaboCampaignInfoTask.Listener {
        //実行前
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        //実行後
        @Override
        public void onPostExecute(String result) {
            // "OK" enables apply and "RESULT" may enable result. Any other value leaves both
            // disabled and only hides the progress bar.
            if("OK".equals(result)){
                applyBtn.setEnabled(true);
            }
            if("RESULT".equals(result)){
                // メール未送信な場合のみ結果ボタン押下可
                boolean sendmail = SettingsV4.getInstance().getSompoparkCampaignSendmail();
                // The flag turns true once the mail dialog has sent successfully, so the result
                // cannot be requested again after the address was sent.
                if(!sendmail){
                    resultBtn.setEnabled(true);
                }
            }

            progressBar.setVisibility(View.GONE);
        }

        //エラー
        @Override
        public void onError() {
            // A failed lookup leaves nothing usable, so confirming the error closes the campaign
            // dialog.
            showDialog(0, R.string.collabo_campaign_error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
    }

    //============================================================
    // 抽選結果リスナー
    //============================================================
    private class CollaboCampaignResultListener implements CollaboCampaignResultTask.Listener {

        //実行前
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Disabling the button here stops repeated taps while the request runs.
            resultBtn.setEnabled(false);
        }

        //実行後
        @Override
        public void onPostExecute(String result) {
            // "OK" means a win and opens the mail dialog, and "NG" means a loss. Anything else,
            // null included, is treated as an error.
            if("OK".equals(result)){
                // 表示
                progressBar.setVisibility(View.GONE);
                resultBtn.setEnabled(false);

                // メール確認ダイアログ表示
                SompoparkSendmalDialogFragment dialogFragment = new SompoparkSendmalDialogFragment();
                DialogUtil.showDialogFragment((FragmentActivity) getActivity(), dialogFragment);
            }else if("NG".equals(result)){
                // 落選メッセージ
                showDialog(0, R.string.collabo_campaign_lose, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The progress bar stays visible until the loss message is confirmed;
                        // apply is then disabled as well.
                        progressBar.setVisibility(View.GONE);
                        applyBtn.setEnabled(false);
                    }
                });
            }else{
                onError();
            }
        }

        //エラー
        @Override
        public void onError() {
            showDialog(0, R.string.collabo_campaign_error, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.GONE);
                    // The result button is re-enabled so the lookup can be retried.
                    resultBtn.setEnabled(true);
                }
            });
        }
    }

    //============================================================
    // 申込リスナー
    //============================================================
    private class CollaboCampaignApplyListener implements CollaboCampaignApplyTask.Listener {
        //実行前
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Disabled when the request starts. It stays disabled after a successful apply, so one
            // dialog instance sends at most one successful application.
            applyBtn.setEnabled(false);
        }

        //実行後
        @Override
        public void onPostExecute(String result) {
            if("OK".equals(result)){
                // 申込完了メッセージ
                showDialog(0, R.string.collabo_campaign_apply_submit, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.GONE);
                        applyBtn.setEnabled(false);
                    }
                });
            }else{
                // Any result other than "OK", null included, is shown as an error, and apply is
                // re-enabled once it is confirmed.
                onError();
            }
        }

        //エラー
        @Override
        public void onError() {
            showDialog(0, R.string.collabo_campaign_error, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.GONE);
                    applyBtn.setEnabled(true);
                }
            });
        }
    }
}
