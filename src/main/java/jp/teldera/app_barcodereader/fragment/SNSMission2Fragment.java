/*
 * Shows a server-supplied list of SNS missions, opens a chosen mission's link in whatever app
 * handles it, and claims that mission's reward when the user comes back. onCreateView builds the
 * list and calls dispSNSMissionList, which runs SNSMissionInfoTask. A follow tap stores the
 * mission id in snsmissionId and launches the link through mGoLauncher. GoCallback then sends
 * SNSMissionRewardTask with that id and answers with a point animation or an error dialog, most of
 * which reload the list. An ad is created on a later pass of the handler and is resumed, paused
 * and destroyed along with the fragment.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.snsmission.SNSMissionInfoTask;
import jp.teldera.app_barcodereader.connect.snsmission.SNSMissionRewardTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionInfoResponse;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionRewardResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.ui.adapter.SNSMission2Adapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class SNSMission2Fragment extends BaseFragment {

    private RecyclerView listView;
    private SNSMission2Adapter adapter;
    private TextView nodataText;
    private ProgressBar progressBar;
    private ViewGroup baseLayout;
    private Button pointBtn;
    private Button detailBtn;
    /**
     * Null until loadAdDelay creates it and again after onDestroyView, so every lifecycle hook
     * checks it before use.
     */
    private AdProduct ad_product;
    /**
     * Written by onFollowBtnClick just before the link is launched and read by GoCallback to pick
     * which mission's reward to request.
     */
    private String snsmissionId;

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created. The callback runs whenever the launched activity returns, whatever
     * its result code.
     */
    private final ActivityResultLauncher<Intent> mGoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new GoCallback()
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured once so the point button's lambda finishes the activity that was present when
        // the view was built.
        final Activity parent = getActivity();
        if (parent instanceof BaseFragmentActivity) {
            BaseFragmentActivity frontActivity = (BaseFragmentActivity) parent;
            frontActivity.setActionBarMenuVisible(View.GONE);
            frontActivity.setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_snsmission2, container, false);
        nodataText = baseLayout.findViewById(R.id.nodata);
        listView = baseLayout.findViewById(R.id.data_list);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        pointBtn = baseLayout.findViewById(R.id.pointBtn);
        detailBtn = baseLayout.findViewById(R.id.detailBtn);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SNSMission2Adapter(new SNSMissionAdapterEventListener());
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        dispSNSMissionList();

        // ポイントボタン
        pointBtn.setOnClickListener(view -> {
            // The caller gets RESULT_OK with a "select" extra of 1; this fragment does nothing
            // further with it.
            if (parent != null){
                // 呼び出し元のActivityに処理を任せる
                Intent intent = new Intent();
                intent.putExtra("select", 1);
                parent.setResult(android.app.Activity.RESULT_OK, intent);
                parent.finish();
            }
        });

        // 詳細ボタン
        detailBtn.setOnClickListener(view -> showWebViewActivity(ConnectConfig.URL_SNSMISSION_DETAIL));

        // Uses the inherited handler field, which is also passed to the network tasks. Posting
        // defers ad creation to a later turn of the main loop instead of doing it during view
        // creation.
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

        // ActionBar表示設定
        FragmentActivity parent = getActivity();
        if (parent instanceof BaseFragmentActivity) {
            BaseFragmentActivity frontActivity = (BaseFragmentActivity) parent;
            frontActivity.setTitleBarVisible(View.VISIBLE);
            String title = MyApplication
                    .getResourceString(R.string.snsmission_name);
            frontActivity.setActionBarCaption(title);
        }

        // Exceptions from the ad are printed and swallowed, so the fragment's own resume still
        // completes.
        if(ad_product != null) {
            try{
                ad_product.resume();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(ad_product != null) {
            try{
                ad_product.pause();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The field is cleared only when destroy succeeds, so later onResume and onPause calls
        // skip the destroyed ad.
        if(ad_product != null) {
            try{
                ad_product.destroy();
                ad_product = null;
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // リソースの開放を行う
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Called on first display and again after most reward outcomes, so the list reflects missions
     * already claimed. Each call shows the spinner and starts a new SNSMissionInfoTask.
     */
    private void dispSNSMissionList() {
        progressBar.setVisibility(View.VISIBLE);
        new SNSMissionInfoTask(handler, new SNSMissionInfoTask.Listener() {
            @Override
            public void onPostExecute(SNSMissionInfoResponse[] snsMissions) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // 取得したデータをリストへ展開させる
                    if (snsMissions != null && snsMissions.length > 0) {
                        nodataText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Hands the whole array to the adapter, which replaces what it displayed
                        // before.
                        adapter.setList(snsMissions);
                    }else{
                        nodataText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    progressBar.setVisibility(View.GONE);
                    nodataText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // The dialog gets a null listener, so closing it does not retry the load.
                    showDialog(R.string.error, R.string.failed_connect, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute(getContext());
    }

    /**
     * Runs when the external app launched for a mission returns, and requests the reward for the
     * stored snsmissionId.
     */
    private class GoCallback implements ActivityResultCallback<ActivityResult>{
        @Override
        public void onActivityResult(ActivityResult result) {
            // With no recorded mission there is nothing to claim, so only an error is shown, and
            // its button reloads the list.
            if (snsmissionId == null) {
                showDialog(R.string.error, R.string.fatal_error, (dialogInterface, i) ->
                        dispSNSMissionList());
                return;
            }
            // 報酬リクエスト
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The lock covers only creating and starting the task. The listener methods run later,
            // outside it.
            synchronized (SNSMission2Fragment.this){
                new SNSMissionRewardTask(handler, new SNSMissionRewardTask.Listener() {
                    @Override
                    public void onPostExecute(SNSMissionRewardResponse response) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        try {
                            // On success the list is reloaded, the caller gets RESULT_OK, and a
                            // point animation shows response.points using action code 18.
                            if ("OK".equals(response.result)) {
                                dispSNSMissionList();
                                final Activity parent = getActivity();
                                if (parent != null) {
                                    parent.setResult(android.app.Activity.RESULT_OK);

                                    // ポイント獲得アニメーション
                                    PointActionDialogFragment pointActionDialog = new PointActionDialogFragment();
                                    pointActionDialog.setActionAndPoints(18L, response.points);
                                    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), pointActionDialog);
                                }
                                return;
                            }
                            else if (response.errcode == 201) {
                                // 利用許諾エラーの場合は呼び出し元Activityを終了させる
                                PointMissionManager.setAgreeFlag(false);
                                showDialog(R.string.solvvypoint, R.string.fatal_error, (dialogInterface, i) -> {
                                    Activity parent = getActivity();
                                    if (parent != null) parent.finish();
                                });
                                return;
                            }
                            else if (response.errcode == 202) {
                                showDialog(R.string.solvvypoint, R.string.pointmission_error_granted, (dialogInterface, i) ->
                                        dispSNSMissionList());
                                return;
                            }
                            else if (response.errcode == 204) {
                                showDialog(R.string.solvvypoint, R.string.pointmission_error_expired, (dialogInterface, i) ->
                                        dispSNSMissionList());
                                return;
                            }
                            showDialog(R.string.solvvypoint, R.string.fatal_error, (dialogInterface, i) ->
                                    dispSNSMissionList());

                        } catch (Exception e) {
                            showDialog(R.string.error, R.string.fatal_error, (dialogInterface, i) ->
                                    dispSNSMissionList());
                        }
                    }

                    @Override
                    public void onError() {
                        // A connection failure shows a dialog whose button reloads the list.
                        showDialog(R.string.error, R.string.failed_connect, (dialogInterface, i) ->
                                dispSNSMissionList());
                    }
                }).execute(getContext(), snsmissionId);
            }
            // 呼び出し元へ結果を返す
            final FragmentActivity parent = getActivity();
            if (parent != null) {
                parent.setResult(android.app.Activity.RESULT_OK);
            }
        }
    }

    /**
     * SNSミッションアダプタリスナ
     */
    private class SNSMissionAdapterEventListener implements SNSMission2Adapter.SNSMissionEventListener {
        @Override
        public void onFollowBtnClick(SNSMissionInfoResponse SNSMissionInfo) {
            // A null mission is ignored, and snsmissionId keeps its previous value.
            if (SNSMissionInfo == null) return;

            final Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SNSMissionInfo.url));
            // Stored before launching so GoCallback can read it when the external app returns.
            snsmissionId = SNSMissionInfo.snsmissionId;
            try {
                mGoLauncher.launch(lIntent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e("onFollowBtnClick", e.toString());
            }
        }
    }

    /**
     * WebView起動
     * @param uri uri
     */
    private void showWebViewActivity(String uri) {
        // A null URL is ignored and nothing opens.
        if (uri == null) {
            return;
        }

        // Wraps the URL in an Action of type "webview" and passes it as the "action" extra to
        // WebViewActivity through IconitStackIntent.
        Params params = new Params();
        params.setData(uri);
        Action action = new Action();
        action.setType("webview");
        action.setParams(params);
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    /**
     * Resolves both string resources through MyApplication, then delegates to the String overload.
     */
    private void showDialog(int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(titleResId), MyApplication.getResourceString(messageResId), listener);
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog is made non-cancelable, so the user must press its button and the listener's
        // follow-up step always gets its chance to run.
        bundle.putBoolean("cancel", false);
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        // The cast needs the host activity to be the app's own FragmentActivity subclass.
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
    }

    private void loadAdDelay(){
        try{
            // If create or start throws, the failure is logged and the fragment goes on without a
            // working ad. ad_product keeps whatever create returned, so later lifecycle calls may
            // still reach it.
            ad_product = AdProxy.adCreator_sns().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        }catch (Exception e){
            LogUtil.e("loadAdDelay", e.toString());
        }
    }
}
