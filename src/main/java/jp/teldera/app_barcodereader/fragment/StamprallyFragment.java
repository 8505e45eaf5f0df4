/*
 * Shows the stamp-rally screen: a five-column stamp grid, a reminder button with badge or "new"
 * marks, rule, apply, reset and result buttons, and an optional ad. onCreateView binds the views,
 * disables the three action buttons and starts GetStamprallyInfoTask. Its listener later fills the
 * grid from StamprallyManager's date list and enables buttons to match the fetched and stored
 * state. Clicks open help, web view, apply and result screens through IconitStackIntent, and
 * onActivityResultImpl updates the buttons when the apply screen returns. Both network listeners
 * share one waitDialog field, so at most one progress dialog is tracked at a time.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DialogLikeActivity;
import jp.teldera.app_barcodereader.activity.RakutenExplainationActivity;
import jp.teldera.app_barcodereader.activity.StamprallyHelpActivity;
import jp.teldera.app_barcodereader.activity.StamprallyResultActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.stamprally.GetStamprallyInfoTask;
import jp.teldera.app_barcodereader.connect.stamprally.GetStamprallyResultTask;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.ui.adapter.StamprallyListAdapter;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.ReviewUtil;

public class StamprallyFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup baseLayout;
    private RecyclerView stampList;
    private ImageButton reminderBtn;
    private ImageView newMark;
    private TextView badgeMark;
    private Button detailBtn;
    private Button applyBtn, resetBtn, resultBtn;
    private StamprallyListAdapter adapter;

    private ViewGroup adArea;
    /**
     * Created in loadAdDelay only when ads are not deleted in settings; the lifecycle methods
     * forward resume, pause and destroy to it when it is non-null.
     */
    private AdProduct ad_product;

    /**
     * Non-null while a progress dialog is tracked; showWaitDialog returns early while it is set,
     * and dismissWaitDialog clears it.
     */
    private ProgressDialogFragment waitDialog;

    public StamprallyFragment() {
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the "apply" argument is true, the first-visit help is skipped and the apply screen
        // opens by itself once the info listener finds every stamp collected.
        boolean applyFlg = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            applyFlg = bundle.getBoolean("apply");
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_stamprally, container, false);
        stampList = (RecyclerView) baseLayout.findViewById(R.id.stampList);
        reminderBtn = baseLayout.findViewById(R.id.reminderBtn);
        newMark = baseLayout.findViewById(R.id.new_mark);
        badgeMark = baseLayout.findViewById(R.id.badge_mark);
        detailBtn = baseLayout.findViewById(R.id.detailBtn);
        resetBtn = baseLayout.findViewById(R.id.resetBtn);
        resultBtn = baseLayout.findViewById(R.id.resultBtn);
        applyBtn = baseLayout.findViewById(R.id.applyBtn);

        // The grid always has five columns, whatever the number of stamps.
        stampList.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        reminderBtn.setOnClickListener(this);
        int reminderInterval = SettingsV4.getInstance().getStamprallyReminderInterval();
        // A positive interval means a reminder is set, so the badge shows instead of the "new"
        // mark. With none set, the "new" mark shows until StamprallyReminderFragment has been
        // opened once, because it sets the reminder-show flag in its onCreateView.
        if (reminderInterval > 0) {
            badgeMark.setVisibility(View.VISIBLE);
            newMark.setVisibility(View.GONE);
        }
        else {
            badgeMark.setVisibility(View.GONE);

            boolean showReminderFragment = SettingsV4.getInstance().getStamprallyReminderShow();
            if (showReminderFragment) {
                newMark.setVisibility(View.GONE);
            }
            else {
                newMark.setVisibility(View.VISIBLE);
            }
        }

        detailBtn.setOnClickListener(this);

        // Apply, reset and result start disabled; only the info listener or a returning apply
        // screen enables them.
        applyBtn.setEnabled(false);
        applyBtn.setOnClickListener(this);

        resetBtn.setEnabled(false);
        resetBtn.setOnClickListener(this);

        resultBtn.setEnabled(false);
        resultBtn.setOnClickListener(this);

        // Help opens by itself on the first visit only, and the flag is saved at once. A failed
        // save is only printed.
        if (applyFlg == false) {
            boolean isHelp = SettingsV4.getInstance().getStamprallyHelpShow();
            if (isHelp == false) {
                showHelpActivity();
                try {
                    SettingsV4.getInstance().setStamprallyHelpShow(true);
                    SettingsV4.getInstance().save();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)activity).setActionBarIconClickable(false);
            ((BaseFragmentActivity)activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionBarFunctionButtonVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);

            ((BaseFragmentActivity)activity).setActionbarHelpButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity)activity).getActionbarHelpButton().setOnClickListener(this);
        }

        // The same handler is passed to both network tasks, which report back through the listener
        // classes below.
        handler = new Handler();

        adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
        if (SettingsV4.getInstance().getDeleteAdFlag() == true) {
            adArea.setVisibility(View.GONE);
        }
        else {
            // The ad is created in a posted runnable, so it runs after onCreateView has returned,
            // not during inflation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        }

        // The listener carries applyFlg, so the decision to open the apply screen automatically is
        // made only after the stamp data arrives.
        GetStamprallyInfoTask task = new GetStamprallyInfoTask(handler, new GetStamprallyInfoListener(applyFlg));
        task.execute(true);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity)activity).setActionBarCaption(MyApplication.getResourceString(R.string.home_stamprally));
        }

        if (ad_product != null) {
            try {
                ad_product.resume();
            }
            catch (Exception e) {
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
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dismissWaitDialog();

        // The adapter is detached before the view references are dropped; baseLayout is released
        // through MyApplication.cleanupView after the ad is destroyed.
        stampList.setAdapter(null);
        stampList = null;
        reminderBtn = null;
        newMark = null;
        badgeMark = null;
        detailBtn = null;
        resultBtn = null;
        applyBtn = null;
        resetBtn = null;

        // ad_product is nulled only when destroy succeeds; a throwing destroy leaves the reference
        // in place.
        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);

        baseLayout = null;
    }

    // 応募画面・結果画面からの戻り処理
    @Override
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_STAMPRALLY_APPLY and REQUEST_STAMPRALLY_RESULT are handled; any other
        // request code is ignored here.
        switch (requestCode) {
            case CommonType.REQUEST_STAMPRALLY_APPLY:    // 応募
                // The button state comes from StamprallyManager, not from resultCode. Once the
                // manager reports an application, apply shows the applied label and stays off, and
                // reset turns on so a new sheet can be started.
                if (StamprallyManager.getInstance().isApplied() == true) {
                    applyBtn.setText(R.string.stamprally_applied);
                    applyBtn.setEnabled(false);

                    resetBtn.setEnabled(true);
                }

                // The review dialog after applying is shown only when ReviewUtil's check allows
                // it, whether or not the application went through.
                if (ReviewUtil.checkShowReviewDialog() == true) {
                    ReviewUtil.showOriginalReviewDialog(getActivity());
                }
                break;

            case CommonType.REQUEST_STAMPRALLY_RESULT:    // 結果
                // After the result screen, the review dialog is shown directly, with no ReviewUtil
                // check, but only for RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    ReviewUtil.showOriginalReviewDialog(getActivity());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_help_button:
                showHelpActivity();
                break;

            // リマインダー設定
            case R.id.reminderBtn:
                // The reminder settings screen replaces this fragment with the tag "test".
                StamprallyReminderFragment fragment = new StamprallyReminderFragment();
                replaceFragment(fragment, "test", true, null);
                break;

            case R.id.rakutenBtn:
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                ActivityInformation info = new ActivityInformation(RakutenExplainationActivity.class);
                intent.setCallActivity(info);
                intent.startActivityForResult(CommonType.REQUEST_RAKUTEN);
                break;

            case R.id.detailBtn:
                showWebViewActivity(ConnectConfig.URL_STAMPRALLY_RULE);
                break;

            case R.id.resultBtn:
                // The task is given the manager's stored result id; GetStamprallyResultListener
                // opens the result screen when the task succeeds.
                GetStamprallyResultTask resultTask = new GetStamprallyResultTask(handler, new GetStamprallyResultListener());
                resultTask.execute(StamprallyManager.getInstance().getResultId());
                break;

            case R.id.applyBtn:
                showApplyActivity();
                break;

            case R.id.resetBtn:
                try {
                    // The reset order is: start a new sheet, save it, empty the grid, restore the
                    // apply label and disable both buttons. If newSheet or save throws, the
                    // remaining steps are skipped and the buttons keep their previous state.
                    StamprallyManager.getInstance().newSheet();
                    StamprallyManager.getInstance().save();
                    if (adapter != null) {
                        adapter.clear();
                    }

                    // A stamp-rally layout value of exactly 1 selects the stamprally1_apply label;
                    // any other value uses the default apply label.
                    long layout = SettingsV4.getInstance().getStamprallyLayout();
                    if (layout == 1L) {
                        applyBtn.setText(R.string.stamprally1_apply);
                    }
                    else {
                        applyBtn.setText(R.string.stamprally_apply);
                    }
                    applyBtn.setEnabled(false);
                    resetBtn.setEnabled(false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showWebViewActivity(String url) {
        // A null URL does nothing at all.
        if (url == null) return;

        // The URL is wrapped in an Action of type "webview" and passed under the "action" extra,
        // which WebViewActivity receives.
        Params params = new Params();
        params.setData(url);

        Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        ActivityInformation info = new ActivityInformation(WebViewActivity.class);
        intent.setCallActivity(info);
        intent.putExtra("action", action);
        intent.startActivity();
    }

    private void showHelpActivity() {
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        ActivityInformation info = new ActivityInformation(StamprallyHelpActivity.class);
        intent.setCallActivity(info);
        intent.startActivity();
    }

    private void showApplyActivity() {
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        ActivityInformation info = new ActivityInformation(DialogLikeActivity.class);
        intent.setCallActivity(info);
        // The result arrives under REQUEST_STAMPRALLY_APPLY and is handled in
        // onActivityResultImpl.
        intent.putExtra("FromType", 6);
        intent.startActivityForResult(CommonType.REQUEST_STAMPRALLY_APPLY);
    }

    private void showWaitDialog() {
        // This guard keeps a second task from stacking another progress dialog while one is
        // tracked.
        if (waitDialog != null) return;

        try {
            waitDialog= new ProgressDialogFragment();
            // If show throws, waitDialog stays set, so later calls here return early until
            // dismissWaitDialog clears it.
            waitDialog.show(getParentFragmentManager(), null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissWaitDialog() {
        try {
            // The field is reset only after dismiss succeeds. When dismiss throws, the stale
            // reference stays and blocks showWaitDialog.
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog(int titleId, int messageId) {
        try {

            SimpleDialogFragment fragment = new SimpleDialogFragment();
            Bundle bundle = new Bundle();
            // A title or message id of 0 or less is left out of the arguments, so
            // SimpleDialogFragment gets no such key.
            if (titleId > 0) {
                bundle.putString("title", MyApplication.getResourceString(titleId));
            }
            if (messageId > 0) {
                bundle.putString("message", MyApplication.getResourceString(messageId));
            }
            fragment.setArguments(bundle);
            // The host is cast to the app's own FragmentActivity class. A ClassCastException or
            // any other failure is caught and only printed, and no dialog appears.
            DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), fragment);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the stamp-info fetch. applyFlg is fixed when onCreateView creates the listener.
     */
    private class GetStamprallyInfoListener implements GetStamprallyInfoTask.Listener {
        private final boolean applyFlg;

        public GetStamprallyInfoListener(boolean applyFlg) {
            this.applyFlg = applyFlg;
        }

        @Override
        public void onPreExecute() {
            showWaitDialog();
        }

        @Override
        public void onPostExecute(final String listText, final String resultText) {
            dismissWaitDialog();

            StamprallyManager manager = StamprallyManager.getInstance();
            try {
                // The rally has ended: the grid and apply button are hidden, and reminder alarm 1
                // is deleted if the fragment is still attached.
                if (listText == null) { // 終了
                    stampList.setVisibility(View.GONE);
                    applyBtn.setVisibility(View.GONE);

                    // リマインダーの削除
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AlarmUtil.reminderDelete(activity, 1);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    stampList.setVisibility(View.VISIBLE);
                    applyBtn.setVisibility(View.VISIBLE);

                    // The grid is built from the manager's stored date list; listText is checked
                    // only for null and is not otherwise read here.
                    List<String> dateList = manager.getDateList();
                    adapter = new StamprallyListAdapter(dateList);
                    stampList.setAdapter(adapter);

                    // When the manager reports an application, apply keeps the disabled state set
                    // in onCreateView and only reset becomes usable.
                    if (manager.isApplied()) {
                        applyBtn.setText(R.string.stamprally_applied);
                        resetBtn.setEnabled(true);
                    }
                    else {
                        // スタンプが全て揃っていたら有効にする
                        if (dateList != null && dateList.size() >= adapter.getItemCount()) {
                            // Apply turns on when the number of dates reaches the adapter's item
                            // count. For example, if the adapter reports 10 cells and there are 10
                            // dates, apply is enabled; with 9 dates it stays off.
                            applyBtn.setEnabled(true);
                            // The apply screen opens automatically only when the fragment was
                            // created with the "apply" argument and the sheet is complete.
                            if (applyFlg) {
                                showApplyActivity();
                            }
                        }
                    }
                }

                // The result button depends only on resultText, so it can turn on even when the
                // rally has ended.
                if (resultText != null) {
                    resultBtn.setEnabled(true);
                }
            }
            catch (Exception e) {
                // Any exception here stops the remaining updates, leaving the rest of the buttons
                // in their current state.
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
            dismissWaitDialog();
            // A failed fetch keeps all three action buttons disabled and shows a connection error.
            showErrorDialog(R.string.error, R.string.failed_connect);
        }
    }

    /**
     * Handles the result fetch started by the result button.
     */
    private class GetStamprallyResultListener implements GetStamprallyResultTask.Listener {
        @Override
        public void onPreExecute() {
            showWaitDialog();
        }

        @Override
        public void onPostExecute(final int result) {
            // The int result from the task is forwarded as the "result" extra. A RESULT_OK return
            // from that screen triggers the review dialog in onActivityResultImpl.
            dismissWaitDialog();

            IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
            ActivityInformation info = new ActivityInformation(StamprallyResultActivity.class);
            intent.setCallActivity(info);
            intent.putExtra("result", result);
            intent.startActivityForResult(CommonType.REQUEST_STAMPRALLY_RESULT);
        }

        @Override
        public void onError() {
            dismissWaitDialog();
            showErrorDialog(R.string.error, R.string.failed_connect);
        }
    }

    private void loadAdDelay() {
        try {
            // If create throws, ad_product stays null. If intoView or start throws, the created
            // product is kept and the lifecycle methods still forward calls to it. Failures are
            // only logged.
            ad_product = AdProxy.adCreator_stamprally().create(getActivity());
            ad_product.intoView(adArea);
            ad_product.start();
        }
        catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

}
