/*
 * Shows a stamp sheet that gains one stamp each time the user returns from a web page opened by
 * the action button, and lets a full sheet be reported as a mission action to the Rakuten Reward
 * SDK. When the view is created, a DatetimeTask fetches the current date behind a wait dialog; the
 * derived date key then gates stamping, and the grid adapter is built from the count saved in
 * RakutenRpgManager. Stamps, submission and reset all change that shared manager state, and
 * enableButtons rereads it after each change. The SDK listener marks the sheet as submitted when a
 * matching achievement arrives. Fragment lifecycle calls are passed on to RakutenRewardLifecycle
 * and to the ad product.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdEventListener;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.rakuten.RakutenRpgManager;
import jp.teldera.app_barcodereader.ui.adapter.RakutenRpgListAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class RakutenRpgFragment extends BaseFragment implements View.OnClickListener {

    /**
     * ミッションID
     */
    private static final String RAKUTEN_MISSION_ID = "YOUR_RAKUTEN_MISSION_ID";

    private ViewGroup baseLayout;
    private RecyclerView stampList;
    private Button actionBtn;
    private Button submitBtn;
    private Button resetBtn;
    private AdProduct ad_product;

    private RakutenRpgListAdapter adapter;
    private Dialog waitDialog;
    /**
     * Stays null until DatetimeTask yields a usable date. While it is null, the action button
     * shows an error and ActionCallback adds no stamp.
     */
    private String dateKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionbarHelpButtonVisible(View.GONE);
        }
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_rakutenrpg, container, false);

        stampList = baseLayout.findViewById(R.id.stampList);
        actionBtn = baseLayout.findViewById(R.id.actionBtn);
        submitBtn = baseLayout.findViewById(R.id.submitBtn);
        resetBtn = baseLayout.findViewById(R.id.resetBtn);

        // The grid has 10 spans per row. An item whose adapter value is greater than 0 takes 2
        // spans, so five of them fill a row, while other items take 1, so ten fit. Before the
        // adapter exists, every item takes 1.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 10);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    if (adapter.getItemValue(position) > 0) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        stampList.setLayoutManager(manager);

        actionBtn.setOnClickListener(this);
        // All three buttons start disabled. They are enabled only after the date key is known and
        // enableButtons has applied the manager state.
        actionBtn.setEnabled(false);
        submitBtn.setOnClickListener(this);
        submitBtn.setEnabled(false);
        resetBtn.setOnClickListener(this);
        resetBtn.setEnabled(false);

        // Posting the ad load makes it run after onCreateView returns, so baseLayout is already
        // assigned when loadAdDelay looks up the ad area.
        handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                loadAdDelay();
            }
        });

        // Both DatetimeTask callbacks dismiss this dialog, so it closes whether or not the date
        // request succeeds.
        showWaitDialog();

        new DatetimeTask(handler, new DatetimeTask.Listener() {
            @Override
            public void onPostExecute(Date result) {
                dismissWaitDialog();
                dateKey = RakutenRpgManager.getDateKey(result);
                // A null key from getDateKey is treated the same as a network failure.
                if (dateKey == null) {
                    showErrorDialog(R.string.error, R.string.failed_connect);
                } else if (stampList != null) {
                    adapter = new RakutenRpgListAdapter(RakutenRpgManager.getInstance().getCount());
                    stampList.setAdapter(adapter);
                    enableButtons();
                }
            }
            @Override
            public void onError() {
                dismissWaitDialog();
                showErrorDialog(R.string.error, R.string.failed_connect);
            }
        }).execute();

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        RakutenRewardLifecycle.onResume(getActivity());
        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.home_rakutenrpg));
        }
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RakutenRewardLifecycle.onPause(getActivity());
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RakutenRewardLifecycle.onCreate(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is registered on every start, replacing any earlier one on the SDK
        // singleton.
        RakutenReward.getInstance().setListener(new RakutenListerner());
        RakutenRewardLifecycle.onStart(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RakutenRewardLifecycle.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets late callbacks (date result, activity result, SDK
        // achievement) see nulls and skip their view updates.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        waitDialog = null;
        baseLayout = null;
        adapter = null;
        if (stampList != null) {
            stampList.setAdapter(null);
        }
        stampList = null;
        actionBtn = null;
        submitBtn = null;
        resetBtn = null;

        if (ad_product != null) {
            try {
                ad_product.destroy();
                // ad_product is cleared only if destroy completes. If destroy throws, the old
                // reference is kept.
                ad_product = null;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * The launcher is registered in a field initializer so registration happens while the fragment
     * is being constructed, before it starts. Its result is handled by ActionCallback.
     */
    private final ActivityResultLauncher<Intent> mActionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActionCallback());

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBtn:
            {
                // Without a date key no stamp could be recorded, so the web page is not opened.
                if (dateKey == null) {
                    showErrorDialog(R.string.error, R.string.failed_connect);
                } else {
                    LogManager.getInstance().addLogByViewCounts("RakutenRpg_Action_Tapped", "", true, null);
                    Params params = new Params();
                    // Builds a "webview" action that points at the service's page. WebViewActivity
                    // receives it under the "action" extra, and returning from that activity
                    // triggers ActionCallback.
                    params.setData(ConnectConfig.WWW_HOST + "client/lu/otoku/newpage");
                    Action action = new Action();
                    action.setType("webview");
                    action.setParams(params);

                    final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                    intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
                    intent.putExtra("action", action);
                    intent.setupForCallActivity();
                    mActionLauncher.launch(intent);
                }
                break;
            }
            case R.id.submitBtn:
                // Only reports the action to the SDK. The submitted flag is set later, in
                // onUnclaimedAchievement, when the SDK reports a matching achievement.
                RakutenReward.getInstance().logAction(RAKUTEN_MISSION_ID);
                break;
            case R.id.resetBtn:
                try {
                    // Starts a fresh sheet and saves it before clearing the grid, so saved and
                    // displayed state agree. If any step throws, the remaining steps are skipped.
                    RakutenRpgManager.getInstance().newSheet();
                    RakutenRpgManager.getInstance().save();
                    if (adapter != null) {
                        adapter.clear();
                    }
                    enableButtons();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Button rules: action when the manager allows a stamp for dateKey; submit when the sheet is
     * complete and not yet submitted; reset only after submission. For example, a full sheet not
     * yet submitted enables submit but not reset; once the achievement arrives, submit turns off
     * and reset turns on. Each button is null-checked, so a destroyed view is skipped.
     */
    private void enableButtons() {
        if (actionBtn != null) {
            actionBtn.setEnabled(RakutenRpgManager.getInstance().isStampable(dateKey));
        }
        if (submitBtn != null) {
            submitBtn.setEnabled(RakutenRpgManager.getInstance().isComplete() && !RakutenRpgManager.getInstance().isSubmitted());
        }
        if (resetBtn != null) {
            resetBtn.setEnabled(RakutenRpgManager.getInstance().isSubmitted());
        }
    }

    private void showWaitDialog(){
        // Returns early so repeated calls never stack a second dialog.
        if (waitDialog != null) {
            return;
        }
        try {
            waitDialog = new Dialog(requireActivity());
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = waitDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.alpha_color);
            }
            waitDialog.setContentView(R.layout.dialog_progress);
            waitDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissWaitDialog() {
        try {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog(int titleId, int messageId) {
        final SimpleDialogFragment fragment = new SimpleDialogFragment();
        final Bundle args = new Bundle();
        // A non-positive resource id leaves its key out of the arguments.
        if (titleId > 0) {
            args.putString("title", MyApplication.getResourceString(titleId));
        }
        if (messageId > 0) {
            args.putString("message", MyApplication.getResourceString(messageId));
        }
        fragment.setArguments(args);
        // The host activity is cast to the app's own FragmentActivity type, which DialogUtil
        // requires.
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), fragment);
    }

    // 広告表示に遅延させる
    private void loadAdDelay() {
        try {
            final View adArea = baseLayout.findViewById(R.id.ad_area);
            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd() {
                    adArea.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd() {
                    AdEventListener adEventListener2 = new AdEventListener() {
                        @Override
                        public void onReceiveAd() {
                            adArea.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailedToReceiveAd() {
                            adArea.setVisibility(View.GONE);
                        }
                    };
                    final String format = AdProxy.getRakutenRpgFormat(ad_product);
                    if (format != null) {
                        ad_product = AdProxy.adCreator_rakutenRpg(format).create(getActivity(), adEventListener2);
                        ad_product.intoView(adArea);
                        ad_product.start();
                    } else {
                        adArea.setVisibility(View.GONE);
                    }
                }
            };
            ad_product = AdProxy.adCreator_rakutenRpg().create(getActivity(), adEventListener);
            ad_product.intoView(adArea);
            ad_product.start();
        } catch (final Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

    /**
     * Runs on every return from WebViewActivity, whatever the result code, so coming back is what
     * earns the stamp.
     */
    private class ActionCallback implements ActivityResultCallback<ActivityResult> {
        @Override public void onActivityResult(ActivityResult result) {
            try {
                // Both values are null if the date never loaded or the view was destroyed. In that
                // case nothing is recorded.
                if (dateKey != null && adapter != null) {
                    // When add returns false, nothing is saved and the grid is left unchanged; an
                    // error is shown instead. On success, the manager is saved before the adapter
                    // grows, keeping stored and shown counts equal.
                    if (RakutenRpgManager.getInstance().add(dateKey)) {
                        RakutenRpgManager.getInstance().save();
                        adapter.add();
                        enableButtons();
                    } else {
                        showErrorDialog(R.string.error, R.string.failed_connect);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class RakutenListerner implements RakutenRewardListener {
        @Override public void onUserUpdated(RakutenRewardUser user) {
        }

        /**
         * Achievements for other actions are only logged. A matching one is persisted as
         * submitted, which through enableButtons disables submit and enables reset.
         */
        @Override public void onUnclaimedAchievement(MissionAchievementData achievement) {
            LogUtil.s("RakutenListerner#onUnclaimedAchievement: " + achievement.getAction());
            if (RAKUTEN_MISSION_ID.equals(achievement.getAction())) {
                try {
                    RakutenRpgManager.getInstance().setSubmitted(true);
                    RakutenRpgManager.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enableButtons();
            }
        }

        @Override public void onSDKStateChanged(Status status) {
        }
    }
}
