/*
 * Hosts the point-mission screen. It has a header with the point balance and expiry, two shortcut
 * buttons, a three-page ViewPager2 (mission list, history, holding) and an ad area. onCreateView
 * sets up the action bar, tabs and buttons, starts an async date fetch that decides whether the
 * holding tab shows a badge, and posts the ad loading. onViewCreated then chooses between the
 * review prompt and the terms screen. The child pages read this fragment's update flags through
 * requireParentFragment and clear them after loading, and the history page calls displayPointInfo,
 * which refreshes the header through updatePoints. onPause saves the mission state, and the ad
 * object is paused, resumed and destroyed along with the view.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.SolvvyPointUserAttrActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.connect.point.PointInfoTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.PointInfoResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionHoldingItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.ReviewUtil;

/**
 * スコン 骨組み
 */
public class PointMissionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tab indices, matching the positions used by the pager adapter, the tab-selected listener and
     * the mediator below: 0 is the list, 1 the history, 2 the holding page.
     */
    public static final int TAB_MISSIONLIST = 0;
    public static final int TAB_HISTORY = 1;
    public static final int TAB_HOLDING = 2;

    // ビュー
    private ViewGroup baseLayout;
    private TabLayout tabLayout;
    /**
     * Dot on the holding tab, shown only when the holding list for the fetched date is non-empty
     * and hidden once that tab is selected.
     */
    private ImageView badgeImage;
    private ViewPager2 viewPager;
    private TextView pointAmountValue;
    private TextView pointExpireatDate;
    private TextView pointExpireatValue;
    private ProgressBar pointProgressBar;

    /**
     * Flags shared with the child pages, where true means the data must be reloaded. Each starts
     * true so the first visit loads. updatePoints is cleared by updatePoints(), and updateHistory
     * by the history page after a successful fetch.
     */
    private boolean updatePoints = true;
    private boolean updateList = true;
    private boolean updateHistory = true;
    private boolean updateHolding = true;
    /**
     * Set by loadAdDelay, so it is null until that posted task runs and again after onDestroyView.
     */
    private AdProduct ad_product;

    public PointMissionFragment() {
        // 引数なしの新しいインスタンスを生成すること。
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The default page is 0, and a "select" argument picks another one; it is applied only
        // after the mediator has created the tabs.
        int selectIndex = 0;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            selectIndex = arguments.getInt("select");
        }

        // 上部ボタンの表示制御
        final FragmentActivity activity = getActivity();
        // Only a BaseFragmentActivity host gets its action bar changed: menu, function and trash
        // buttons hidden, and the help button shown and routed to onClick.
        if (activity instanceof BaseFragmentActivity) {
            final BaseFragmentActivity base = (BaseFragmentActivity) activity;
            base.setActionBarIconClickable(false);
            base.setActionBarMenuVisible(View.GONE);
            base.setActionBarFunctionButtonVisible(View.GONE);
            base.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            // ヘルプボタンの設定
            base.setActionbarHelpButtonVisible(View.VISIBLE);
            base.getActionbarHelpButton().setOnClickListener(this);
        }

        // レイアウトの適用
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_pointmission, container, false);

        tabLayout = baseLayout.findViewById(R.id.tab);
        badgeImage = baseLayout.findViewById(R.id.badge);
        viewPager = baseLayout.findViewById(R.id.pager);
        pointAmountValue = baseLayout.findViewById(R.id.pointmission_amounts_value);
        pointExpireatDate = baseLayout.findViewById(R.id.pointmission_expireat_date);
        pointExpireatValue = baseLayout.findViewById(R.id.pointmission_expireat_value);
        pointProgressBar = baseLayout.findViewById(R.id.pointmission_progress);

        // 有効期限ヘルプ
        final ViewGroup pointmission_expireat_help = baseLayout.findViewById(R.id.pointmission_expireat_help);
        // Opens a plain title-and-message dialog with no callback.
        pointmission_expireat_help.setOnClickListener(view -> showDialog(R.string.pointmission_expireat_help_title, R.string.pointmission_expireat_help_msg, null));

        // 利用者属性
        final ViewGroup userattr = baseLayout.findViewById(R.id.solvvypoint_btn1_area);
        userattr.setVisibility(View.VISIBLE);
        userattr.setOnClickListener(view -> {
            // ログの作成
            LogManager.getInstance().addLogByViewCounts("PointMission_UserAttr", "", true);

            // 画面の表示
            final IconitStackIntent intent = IconitStackIntent.createIntent(activity);
            // Opens the user-attribute screen in edit mode through the app's stack intent, after
            // logging the tap.
            intent.setCallActivity(new ActivityInformation(SolvvyPointUserAttrActivity.class));
            intent.putExtra("edit", true);
            intent.startActivity();
        });
        final ImageView userattr_icon = baseLayout.findViewById(R.id.solvvypoint_btn1_icon);
        userattr_icon.setImageResource(R.mipmap.pointmission_userattr);
        final TextView userattr_text = baseLayout.findViewById(R.id.solvvypoint_btn1_text);
        userattr_text.setText(R.string.pointmission_userattr);

        // ポイント交換
        final ViewGroup consume = baseLayout.findViewById(R.id.solvvypoint_btn2_area);
        // The exchange button depends on a stored setting. When the setting is off, the area is
        // hidden and gets no listener, icon or text.
        if (SettingsV4.getInstance().getPointConsumeShow()) {
            consume.setVisibility(View.VISIBLE);
            consume.setOnClickListener(view -> {
                // ログの作成
                LogManager.getInstance().addLogByViewCounts("PointMission_PointConsume", "", true);

                // 画面の表示
                final Fragment fragment = new PointConsumeFragment();
                // Replaces this screen with the exchange screen through BaseFragment's
                // replaceFragment.
                replaceFragment(fragment, "test", true, null);
            });
            final ImageView consume_icon = baseLayout.findViewById(R.id.solvvypoint_btn2_icon);
            consume_icon.setImageResource(R.mipmap.pointmission_consume);
            final TextView consume_text = baseLayout.findViewById(R.id.solvvypoint_btn2_text);
            consume_text.setText(R.string.pointmission_consume);
        } else {
            consume.setVisibility(View.GONE);
        }

        // タブのアダプター作成
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // The page count is fixed at three. Passing this fragment to the adapter makes the
                // pages its child fragments, which is how they reach the update flags through
                // requireParentFragment.
                return 3;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Positions outside 0..2 would get an empty Fragment; with getItemCount fixed at 3
                // they are never requested.
                final Fragment fragment;
                switch (position) {
                    case 0: { // ミッション一覧
                        fragment = new PointMissionListFragment();
                        break;
                    }
                    case 1: { // もらったポイント(履歴)
                        fragment = new PointMissionHistoryFragment();
                        break;
                    }
                    case 2: { // もらう予定のポイント(保留)
                        fragment = new PointMissionHoldingFragment();
                        break;
                    }
                    default:
                        fragment = new Fragment();
                        break;
                }
                return fragment;
            }
        });

        // タブ選択
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection writes a view-count log under the page's name. Selecting the
                // holding page also hides its badge, since the user is now looking at it.
                switch (tab.getPosition()) {
                    case 0: { // ミッション一覧
                        LogManager.getInstance().addLogByViewCounts("Point_MissionList", "", true);
                        break;
                    }
                    case 1: { // もらったポイント(履歴)
                        LogManager.getInstance().addLogByViewCounts("Point_History", "", true);
                        break;
                    }
                    case 2: { // もらう予定のポイント(保留)
                        LogManager.getInstance().addLogByViewCounts("Point_Holding", "", true);

                        // もらう予定のポイントのバッジを非表示にする
                        if (badgeImage != null) {
                            badgeImage.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // ミディエーターを作成する
        final TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Label callback for the mediator, which sets each tab's text from its position.
            switch (position) {
                case 0: { // ミッション一覧
                    tab.setText(R.string.pointmission_mission);
                    break;
                }
                case 1: { // もらったポイント(履歴)
                    tab.setText(R.string.pointmission_history);
                    break;
                }
                case 2: { // もらう予定のポイント(保留)
                    tab.setText(R.string.pointmission_holding);
                    break;
                }
            }
        });
        // Attached after setAdapter because TabLayoutMediator needs the ViewPager2 adapter in
        // place. The tabs exist only after attaching, which is why tabSelect runs after this.
        tabLayoutMediator.attach();

        // 選択するタブ位置
        if (selectIndex > 0) {
            tabSelect(selectIndex);
        }

        // もらう予定のポイントにバッジを表示する
        badgeImage.setVisibility(View.GONE);
        // The badge starts hidden. DatetimeTask then supplies a date, and the holding list for
        // that date decides visibility: null or empty hides it, any item shows it, and on error it
        // stays hidden.
        new DatetimeTask(handler, new DatetimeTask.Listener() {
            @Override
            public void onPostExecute(final Date date) {
                try {
                    final List<PointMissionHoldingItem> holdingItems = PointMissionManager.getInstance().getHoldingList(date);
                    if (holdingItems == null || holdingItems.isEmpty()) {
                        badgeImage.setVisibility(View.GONE);
                    } else {
                        badgeImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    badgeImage.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();

        // ミッションリマインダーの設定
        AlarmUtil.settingPointMissionReminder(getContext());

        // 広告の読み込みディレイ
        handler = new Handler();
        // Ad loading is posted rather than run inline, so it happens after this method has
        // returned the inflated layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });

        return baseLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Failures in the settings or dialog calls are printed and swallowed, so view creation
        // still completes.
        try {
            // 利用規約確認状況
            if (SettingsV4.getInstance().getPointMissionAgree()) {
                // アプリレビューダイアログの表示判定
                if (ReviewUtil.checkShowReviewDialog()) {
                    // ポイントミッションのアプリレビュー最大カウント
                    final Long pointmission_reviewpopup_maxcount = SettingsV4.getInstance().getPointmissionReviewpopupMaxcount();
                    // A null or negative maximum turns off the review prompt, including the save.
                    // Example: with a maximum of 3 and a stored count of 3, the count is reset to
                    // 0 and the dialog shows; with a count of 2, the settings are only saved.
                    if ((pointmission_reviewpopup_maxcount != null) && pointmission_reviewpopup_maxcount >= 0) {
                        // ポイントミッションのアプリレビュー最大カウント到達した？
                        if (SettingsV4.getInstance().getPointmissionReviewpopupCount() >= pointmission_reviewpopup_maxcount) {
                            // The count is reset before the dialog shows, so the next prompt needs
                            // it to climb back to the maximum.
                            SettingsV4.getInstance().setPointmissionReviewpopupCount(0l);
                            ReviewUtil.showOriginalReviewDialog(getActivity());
                        }
                        // 状態保存
                        SettingsV4.getInstance().save();
                    }
                }
            } else {
                // Without agreement to the terms, the terms screen is opened from a posted task so
                // it runs after view setup, and only when the host is MainActivity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            final MainActivity main = (MainActivity) activity;
                            // 初回利用規約表示
                            main.showSolvvyPointTos(false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();
        // Restores the title bar and caption each time the screen comes back to the foreground.
        if (activity instanceof BaseFragmentActivity) {
            final BaseFragmentActivity base = (BaseFragmentActivity) activity;
            base.setTitleBarVisible(View.VISIBLE);
            base.setActionBarCaption(MyApplication.getResourceString(R.string.tab_pointmission));
        }

        // 広告の再開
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

        // ミッション、履歴、保留の状態保存
        try {
            // Mission, history and holding state is written to local storage inside a write-mode
            // bracket each time the screen pauses.
            LocalStorageV4.startWriteMode();
            PointMissionManager.getInstance().saveIfNecessary();
            LocalStorageV4.endWriteMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 広告の一時停止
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

        // 広告の破棄
        if (ad_product != null) {
            try {
                ad_product.destroy();
                // Cleared so that later onResume or onPause calls skip the destroyed ad.
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Releases the inflated layout through the app helper after the ad has been destroyed.
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * ボタンが押された時の処理
     *
     * @param v ボタン
     */
    @Override
    public void onClick(View v) {
        // The help button is the only view this listener handles. With no attached activity,
        // nothing is opened.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.actionbar_help_button: {
                final String helpUrl = ConnectConfig.URL_SOLVVY_POINT;
                showWebViewActivity(helpUrl);
                break;
            }
        }
    }

    public void tabSelect(final int index) {
        // Does nothing before the view exists, when the tab is already selected, or when getTabAt
        // returns null for an index with no tab. For example, calling it with 1 while tab 1 is
        // showing fires no selection log.
        if ((tabLayout != null) && (tabLayout.getSelectedTabPosition() != index)) {
            final TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Called by the history page after it loads. It shows the header spinner, fetches the point
     * summary, then fills the header through updatePoints, which clears the updatePoints flag.
     */
    public void displayPointInfo() {
        // プログレスバーの表示
        if (pointProgressBar != null) {
            pointProgressBar.setVisibility(View.VISIBLE);
        }
        // 獲得ポイント情報取得
        new PointInfoTask(handler, new PointInfoTask.Listener() {
            @Override
            public void onPostExecute(final PointInfoResponse response) {
                // プログレスバーの非表示
                if (pointProgressBar != null) {
                    pointProgressBar.setVisibility(View.GONE);
                }

                updatePoints(response.amounts, response.expireat, response.expireloss);

                // 強制バージョンアップの報酬ポイント
                final int force_verup_rewards = SettingsV4.getInstance().getForceVerupRewards();
                // After a successful fetch, a positive reward setting opens the point-action
                // dialog with that amount; zero or a negative value shows nothing.
                if (force_verup_rewards > 0) {
                    final PointActionDialogFragment dialogFragment = new PointActionDialogFragment();
                    dialogFragment.setActionAndPoints(17L, force_verup_rewards);
                    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
                }
            }

            // On failure, updatePoints is not called, so the flag stays set and the next trigger
            // fetches again; an error dialog is shown.
            @Override
            public void onError() {
                // プログレスバーの非表示
                if (pointProgressBar != null) {
                    pointProgressBar.setVisibility(View.GONE);
                }
                // エラー表示
                showDialog(R.string.error, R.string.failed_connect, null);
            }
        }).execute();
    }

    public void updatePoints(final int amounts, final String expireat, final int expireloss) {
        // 表示更新
        try {
            // Uses the default locale's number format, so with comma grouping 12345 shows as
            // "12,345". The expiry string is shown as received, and the flag is cleared only if
            // all three fields update without an exception.
            final NumberFormat nf = NumberFormat.getNumberInstance();
            pointAmountValue.setText(nf.format(amounts));
            pointExpireatDate.setText(expireat);
            pointExpireatValue.setText(nf.format(expireloss));
            updatePoints = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWebViewActivity(String uri) {
        // A null URL opens nothing. Otherwise the URL is wrapped in a "webview" Action and passed
        // to WebViewActivity as the "action" extra.
        if (uri == null) {
            return;
        }

        // アクション作って Activity を呼ぶ。
        final Params params = new Params();
        params.setData(uri);
        final Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    /**
     * Turns the string resource IDs into text, then hands off to the String overload.
     */
    private void showDialog(final int titleId, final int messageId, final DialogInterface.OnClickListener listener) {
        final String title = MyApplication.getResourceString(titleId);
        final String message = MyApplication.getResourceString(messageId);
        showDialog(title, message, listener);
    }

    private void showDialog(final String title, final String message, final DialogInterface.OnClickListener listener) {
        // Builds the dialog's arguments: the "cancel" flag set to false, plus the title and
        // message. Every caller here passes a null listener. The cast requires the host to be the
        // app's own FragmentActivity.
        final SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("cancel", false);
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialogFragment.setArguments(bundle);
        dialogFragment.setListener(listener);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
    }

    /**
     * Read by the child pages to decide whether to reload. It becomes false once a points load
     * succeeds.
     */
    public boolean doUpdatePoints() {
        return updatePoints;
    }

    public void setUpdatePoints(boolean updatePoints) {
        this.updatePoints = updatePoints;
    }

    /**
     * The list and holding flags work like updateHistory, but nothing in this class sets them
     * false.
     */
    public boolean doUpdateList() {
        return updateList;
    }

    public void setUpdateList(boolean updateList) {
        this.updateList = updateList;
    }

    public boolean doUpdateHistory() {
        return updateHistory;
    }

    public void setUpdateHistory(boolean updateHistory) {
        this.updateHistory = updateHistory;
    }

    public boolean doUpdateHolding() {
        return updateHolding;
    }

    public void setUpdateHolding(boolean updateHolding) {
        this.updateHolding = updateHolding;
    }

    /**
     * 広告表示の処理
     */
    private void loadAdDelay() {
        // Creates the ad for this screen, attaches it to the ad area and starts it. Any failure is
        // logged, and the screen carries on without an ad.
        try {
            ad_product = AdProxy.adCreator_pointmission().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }
}
