/*
 * Builds and runs the home screen. onCreateView inflates the layout and reads launch arguments
 * that can jump straight to another screen. It then fills a header, a points panel, several icon
 * grids and a horizontal news strip, choosing what to show from the device language and flags in
 * SettingsV4. Grid taps, header buttons and news items of type App all go through
 * actionHomeMenuItem, which maps a string id to an activity, a fragment replacement or a tab
 * switch, and can log the view and add to a stored usage count; actionFromNews turns
 * case-insensitive view ids into those same ids. Background tasks report back through listeners
 * given a Handler created on the main thread, and the connect controller calls responseIconAddImpl
 * and onConnectDropped for icon-add requests. Shared state lives in fields: seven menu adapters
 * that setBadge and setNewmarkVisible update together, an ad unit that follows resume and pause,
 * and entityIcon, which links a news tap to its icon-add response.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.mediation.LevelPlay;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AppSettingsActivity;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.CongestionMapActivity;
import jp.teldera.app_barcodereader.activity.DeleteAdActivity;
import jp.teldera.app_barcodereader.activity.Ean128MenuActivity;
import jp.teldera.app_barcodereader.activity.FortuneActivity;
import jp.teldera.app_barcodereader.activity.GFRewardsActivity;
import jp.teldera.app_barcodereader.activity.GMOResearchActivity;
import jp.teldera.app_barcodereader.activity.HelpActivity;
import jp.teldera.app_barcodereader.activity.ICCardActivity;
import jp.teldera.app_barcodereader.activity.LoupeActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.NewsActivity;
import jp.teldera.app_barcodereader.activity.OcrCameraActivity;
import jp.teldera.app_barcodereader.activity.OtokuActivity;
import jp.teldera.app_barcodereader.activity.RakutenExplainationActivity;
import jp.teldera.app_barcodereader.activity.SkyFlagActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.activity.ZigenIntroActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.connect.homepickup.HomePickupTask;
import jp.teldera.app_barcodereader.connect.news.NewsDataTask;
import jp.teldera.app_barcodereader.connect.point.PointInfoTask;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.home.HomeMenuItem;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.icon.Source;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.IconAddResponse;
import jp.teldera.app_barcodereader.model.json.response.NewsResponse;
import jp.teldera.app_barcodereader.model.json.response.PointInfoResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.HomeMenuAdapter;
import jp.teldera.app_barcodereader.ui.adapter.HomeNewsAdapter;
import jp.teldera.app_barcodereader.ui.adapter.NewsAdapter;
import jp.teldera.app_barcodereader.util.ConfigUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.PlayTimeUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class HomeFragment extends ConnectFragmentV4 {

    /**
     * Created in onCreateView with the no-argument constructor, so it is bound to the main
     * thread's looper. Tasks receive it to deliver their callbacks, and runnables posted to it run
     * UI work such as toasts, ad loading and icon requests on that thread. It is null until
     * onCreateView has run.
     */
    private Handler handler;
    /**
     * Root view inflated in onCreateView and returned as the fragment's view. Later lookups search
     * inside it: the news list in the image callback, the often area in onResume and the banner
     * point value. onDestroyView passes it to MyApplication.cleanupView.
     */
    private ViewGroup baseLayout;

    /**
     * Adapter for the horizontal news strip. refreshNewsList first gives it a one-entry
     * placeholder list, then replaces that with the fetched news, or with an empty list on error.
     */
    private HomeNewsAdapter newsAdapter;

    /**
     * Home ad unit taken from the preload manager by loadAdDelay. It stays null when ads are
     * deleted or that method has not run yet, so onResume, onPause and the delete-ad result all
     * check it before use.
     */
    private AdProduct ad_product;
    /**
     * Container for the ad view. It is hidden outright when the delete-ad flag is set, otherwise
     * filled by loadAdDelay, and emptied with removeAllViews in onDestroyView.
     */
    private ViewGroup adArea;

    /**
     * Points panel text views, cached because updatePoints writes formatted numbers into them and
     * displayPointInfo's error path writes dashes, both long after the lookup.
     */
    private TextView pointAmountValue;
    private TextView pointExpireatDate;
    private TextView pointExpireatValue;
    /**
     * Spinner shown while displayPointInfo's request is in flight and hidden again in both the
     * success and the error callback. It starts hidden.
     */
    private ProgressBar pointProgressBar;

    /**
     * One adapter per menu section. setBadge and setNewmarkVisible walk all seven and skip any
     * that is still null. They walk all of them because one id can sit in more than one section;
     * for example, Home_Rakuten can appear both in the pickup grid and in the services grid.
     */
    private HomeMenuAdapter oftenMenuAdapter;
    private HomeMenuAdapter pickupMenuAdapter;
    private HomeMenuAdapter camerasMenuAdapter;
    private HomeMenuAdapter servicesMenuAdapter;
    private HomeMenuAdapter toolsMenuAdapter;
    private HomeMenuAdapter settingsMenuAdapter;
    private HomeMenuAdapter thirdpartyMenuAdapter;

    /**
     * Icon built when a news item of type Entity is tapped and passed to requestIconAdd.
     * responseIconAddImpl reads its source, type and operation time when the reply arrives, so the
     * field holds the icon of the most recent Entity tap.
     */
    private BaseIconV4 entityIcon;

    /**
     * Set by actionHomeMenuItem after it has added to a usage count. onResume checks it together
     * with oftenMenuAdapter and clears it when it rebuilds the frequently-used list.
     */
    private boolean doRefreshOften = false;

    /**
     * Registered in a field initializer, which meets the AndroidX rule that result launchers be
     * registered before the fragment starts. Every activity started through it in
     * actionHomeMenuItem ends in PointMissionCallback, which reloads the point balance whatever
     * the result code.
     */
    private final ActivityResultLauncher<Intent> mPointMissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new PointMissionCallback());

    /**
     * (非 Javadoc)
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // 設定情報が未取得ならリモートコンフィグを実行
        final String home_config = SettingsV4.getInstance().getConfig_home();
        // A null or empty home config starts a remote-config fetch through FirebaseUtil; a
        // non-empty value skips the fetch.
        if(home_config == null || home_config.isEmpty()) {
            // Firebase設定情報を取得
            FirebaseUtil.getRemoteConfig(getActivity());
        }

        // アクションバーメニューを非表示
        final FragmentActivity activity = getActivity();
        // Only a BaseFragmentActivity host has its action bar changed. The home screen hides the
        // menu, function, trash and help buttons, makes the icon unclickable and registers itself
        // as the current fragment. Other hosts are left untouched.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
            // アクションバー機能ボタンを非表示にする
            ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
            // アクションバーのごみ箱ボタンを非表示にする
            ((BaseFragmentActivity) activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);

            // ヘルプボタンの設定
            ((BaseFragmentActivity) activity).setActionbarHelpButtonVisible(View.GONE);

            // アクションバーアイコン部分のクリックを不能にする
            ((BaseFragmentActivity) activity).setActionBarIconClickable(false);

            ((BaseFragmentActivity) activity).setCurrentFragmentIfNecessary(this);
        }

        // Inflated with attachToRoot false, as fragments require, because the fragment manager
        // attaches the returned view itself. Every findViewById below depends on baseLayout being
        // set here first.
        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        LogUtil.s("HomeFragment::onCreateView");

        // コネクトコントローラにこのフラグメントをオブザーバとして設定する
        getConnectController().setObserver(this);

        // Must exist before the ad post and the tasks below, which all post to it or receive it.
        this.handler = new Handler();

        // レイアウト
        adArea = (ViewGroup)this.baseLayout.findViewById(R.id.ad_area);

        // With ads deleted, the area is hidden and nothing is loaded. Otherwise loading is posted
        // to the handler. That defers it to a later main-thread message, so it runs after
        // onCreateView has returned rather than during inflation.
        if(SettingsV4.getInstance().getDeleteAdFlag()){
            adArea.setVisibility(View.GONE);
        } else {
            handler.post(new Runnable(){
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        }

        // アプリランチャー起動をチェックする。また、引数からリマインダーを取得する
        boolean fromReminder = false;
        // These defaults mean a plain start: not from a reminder, no icon, launch code 0 and no
        // view id. They stay this way when the fragment has no arguments bundle.
        BaseIconV4 icon = null;
        int launch = 0;
        String viewid = null;

        final Bundle arguments = getArguments();
        if(arguments != null) {
            fromReminder = arguments.getBoolean("fromReminder");
            icon = (BaseIconV4) arguments.getSerializable("icon");
            launch = arguments.getInt("launch");
            viewid = arguments.getString("viewid");
            // The launch arguments are cleared right after they are read, so a recreated view
            // (rotation, back navigation) does not replay the same jump a second time.
            arguments.putString("viewid", null);
            arguments.putBoolean("fromReminder", false);
            arguments.putInt("launch", 0);
        }

        // リマインダーからの呼び出しの場合は、EAN128押下相当とする
        if(fromReminder){
            // The three launch paths exclude each other and are checked in order: a reminder wins
            // over a launch code, and a launch code wins over a view id. A reminder launch opens
            // the EAN-128 menu with the reminder flag and the icon passed on as extras. So a
            // bundle with fromReminder true, launch 3 and a viewid opens only that menu.
            final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
            intent.setCallActivity(new ActivityInformation(Ean128MenuActivity.class));
            intent.putExtra("fromReminder", fromReminder);
            intent.putExtra("icon", icon);
            intent.startActivity();
        } else if(launch == 3) {
            // 設定画面を起動する
            final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
            // Launch value 3 opens app settings directly. Any other value falls through to the
            // view-id check, and a null or empty view id does nothing.
            intent.setCallActivity(new ActivityInformation(AppSettingsActivity.class));
            intent.startActivity();
        } else if(viewid != null && !viewid.isEmpty()){
            // ニュースなどでviewidが指定されていた場合はメニュー画面側に遷移する
            actionFromNews(viewid);
        }

        // ヘッダーのボタン
        final ViewGroup newsButton = (ViewGroup)baseLayout.findViewById(R.id.news_button);
        // Header buttons. News and notice exist only for Japanese; help exists in every language.
        // Each one calls actionHomeMenuItem with logging on and usage counting off, so header taps
        // never feed the frequently-used counts.
        final ViewGroup infoButton = (ViewGroup)baseLayout.findViewById(R.id.info_button);
        final ViewGroup helpButton = (ViewGroup)baseLayout.findViewById(R.id.help_button);

        if(LogicUtil.isJapaneseLang()) {
            // Even in Japanese, the news button is hidden when the Preinstall config value is 7.
            // Every other value, including the default 0, shows it.
            if(ConfigUtil.getInt("Preinstall", 0) != 7) {
                newsButton.setVisibility(View.VISIBLE);
                newsButton.setOnClickListener(v -> actionHomeMenuItem("Home_News", true, false, false));
            } else {
                newsButton.setVisibility(View.GONE);
            }

            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(v -> actionHomeMenuItem("Home_Notice", true, false, false));

            final ImageView infoBadge = (ImageView)baseLayout.findViewById(R.id.info_badge);
            // The badge mirrors the announcement new mark in SettingsV4. The Home_Notice action
            // clears that mark through resetNewMark_announce.
            if(SettingsV4.getInstance().hasNewMark_announce()) {
                infoBadge.setVisibility(View.VISIBLE);
            } else {
                infoBadge.setVisibility(View.GONE);
            }
        } else {
            // Outside Japanese, the announcement mark is reset here. No notice button exists in
            // that case through which it could otherwise be cleared.
            newsButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            SettingsV4.getInstance().resetNewMark_announce();
        }

        helpButton.setOnClickListener(v -> actionHomeMenuItem("Home_Help", true, false, false));

        // ヘッダーのおみくじボタン
        final ImageButton fortuneButton = (ImageButton)baseLayout.findViewById(R.id.fortune_btn);
        // The fortune header button mirrors the grid the other way round. It appears only for
        // non-Japanese users with the fortune flag on, while the Home_Fortune grid tile needs
        // Japanese. Its tap logs a banner view here, then calls actionHomeMenuItem with its own
        // logging off and usage counting on.
        if(!LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getFortuneShow()) {
            fortuneButton.setVisibility(View.VISIBLE);
            fortuneButton.setOnClickListener(v -> {
                LogManager.getInstance().addLogByViewCounts("Home_Banner_Fortune", "", true);
                actionHomeMenuItem("Home_Fortune", false, true, false);
            });
        } else {
            fortuneButton.setVisibility(View.GONE);
        }

        // Looked up once and kept in fields because displayPointInfo and updatePoints write to
        // them later, from task callbacks and from onResume.
        this.pointAmountValue = (TextView)baseLayout.findViewById(R.id.pointmission_amounts_value);
        this.pointExpireatDate = (TextView)baseLayout.findViewById(R.id.pointmission_expireat_date);
        this.pointExpireatValue = (TextView)baseLayout.findViewById(R.id.pointmission_expireat_value);
        this.pointProgressBar = (ProgressBar)baseLayout.findViewById(R.id.pointmission_progress);
        this.pointProgressBar.setVisibility(View.GONE);

        // The help icon next to the expiry value opens a dialog built from the two string
        // resources, with no button listener.
        final ViewGroup pointmissionExpireatHelp = (ViewGroup)baseLayout.findViewById(R.id.pointmission_expireat_help);
        pointmissionExpireatHelp.setOnClickListener(v -> showDialog(R.string.pointmission_expireat_help_title, R.string.pointmission_expireat_help_msg, null));

        // ソルビーポイントエリア
        final ViewGroup solvvypointArea = (ViewGroup)baseLayout.findViewById(R.id.solvvypoint_area);
        // The points area is Japanese-only. Its two buttons are independent: each shows only when
        // its own SettingsV4 flag is on. It then gets its icon, label and a click that goes
        // through actionHomeMenuItem with logging on and counting off.
        if(LogicUtil.isJapaneseLang()) {
            solvvypointArea.setVisibility(View.VISIBLE);

            final ViewGroup solvvypointBtn1Area = (ViewGroup)baseLayout.findViewById(R.id.solvvypoint_btn1_area);
            if(SettingsV4.getInstance().getPointMissionShow()) {
                solvvypointBtn1Area.setVisibility(View.VISIBLE);
                solvvypointBtn1Area.setOnClickListener(v -> actionHomeMenuItem("Home_PointMission", true, false, false));

                final ImageView image = (ImageView)baseLayout.findViewById(R.id.solvvypoint_btn1_icon);
                image.setImageResource(R.mipmap.pointmission_mission);

                final TextView label = (TextView)baseLayout.findViewById(R.id.solvvypoint_btn1_text);
                label.setText(R.string.pointmission_mission);
            } else {
                solvvypointBtn1Area.setVisibility(View.GONE);
            }

            final ViewGroup solvvypointBtn2Area = (ViewGroup)baseLayout.findViewById(R.id.solvvypoint_btn2_area);
            if(SettingsV4.getInstance().getPointConsumeShow()) {
                solvvypointBtn2Area.setVisibility(View.VISIBLE);
                solvvypointBtn2Area.setOnClickListener(v -> actionHomeMenuItem("Home_PointConsume", true, false, false));

                final ImageView image = (ImageView)baseLayout.findViewById(R.id.solvvypoint_btn2_icon);
                image.setImageResource(R.mipmap.pointmission_consume);

                final TextView label = (TextView)baseLayout.findViewById(R.id.solvvypoint_btn2_text);
                label.setText(R.string.pointmission_consume);
            } else {
                solvvypointBtn2Area.setVisibility(View.GONE);
            }
        } else {
            solvvypointArea.setVisibility(View.GONE);
        }

        {
            // ピックアップメニュー
            final List<HomeMenuItem> pickupMenuItemList = createPickupMenuItemList();
            // The pickup grid uses four columns, the other sections five. The list is first built
            // from the pickups already stored in settings, so the grid appears at once. When
            // HomePickupTask finishes, its listener rebuilds the list by reading SettingsV4 again.
            final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.pickup_list);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);

            this.pickupMenuAdapter = new HomeMenuAdapter(pickupMenuItemList, new MenuItemClickListener());
            recyclerView.setAdapter(pickupMenuAdapter);

            final ViewGroup pickupsArea = (ViewGroup) baseLayout.findViewById(R.id.pickup_area);
            // An empty list hides the whole section, heading included. Outside Japanese every
            // pickup case is gated on language, so this section is always hidden there.
            if (pickupMenuItemList.isEmpty()) {
                pickupsArea.setVisibility(View.GONE);
            } else {
                pickupsArea.setVisibility(View.VISIBLE);
            }

            // ピックアップ情報を取得し、更新されていたら画面も更新する
            final HomePickupTask task = new HomePickupTask(handler, new HomePickupTask.Listener() {
                @Override
                public void onPostExecute() {
                    final List<HomeMenuItem> pickupMenuItemList = createPickupMenuItemList();
                    pickupMenuAdapter.setList(pickupMenuItemList);

                    if (pickupMenuItemList.isEmpty()) {
                        pickupsArea.setVisibility(View.GONE);
                    } else {
                        pickupsArea.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                }
            });
            task.execute();
        }

        {
            // カメラメニュー
            final List<HomeMenuItem> camerasMenuItemList = createCamerasMenuItemList();
            // Camera tools are listed only for Japanese. Other languages get an empty list and a
            // hidden section; in that case the camera and history tiles appear in the services
            // grid instead.
            final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.cameras_list);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);

            this.camerasMenuAdapter = new HomeMenuAdapter(camerasMenuItemList, new MenuItemClickListener());
            recyclerView.setAdapter(camerasMenuAdapter);

            final ViewGroup camerasArea = (ViewGroup) baseLayout.findViewById(R.id.cameras_area);
            if (camerasMenuItemList.isEmpty()) {
                camerasArea.setVisibility(View.GONE);
            } else {
                camerasArea.setVisibility(View.VISIBLE);
            }
        }

        {
            // サービスメニュー
            final List<HomeMenuItem> servicesMenuItemList = createServicesMenuItemList();
            // What this section holds depends on language; see createServicesMenuItemList. Each
            // section gets its own MenuItemClickListener, and every one of them logs the view and
            // adds to the usage count on a tap.
            final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.services_list);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);

            this.servicesMenuAdapter = new HomeMenuAdapter(servicesMenuItemList, new MenuItemClickListener());
            recyclerView.setAdapter(servicesMenuAdapter);

            final ViewGroup servicesArea = (ViewGroup) baseLayout.findViewById(R.id.services_area);
            if (servicesMenuItemList.isEmpty()) {
                servicesArea.setVisibility(View.GONE);
            } else {
                servicesArea.setVisibility(View.VISIBLE);
            }
        }

        {
            // ツールメニュー
            final List<HomeMenuItem> toolsMenuItemList = createToolsMenuItemList();
            // The tools list is Japanese-only, so the section is hidden for other languages. The
            // fortune tile joins it only when its flag is on.
            final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.tools_list);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);

            this.toolsMenuAdapter = new HomeMenuAdapter(toolsMenuItemList, new MenuItemClickListener());
            recyclerView.setAdapter(toolsMenuAdapter);

            final ViewGroup toolsArea = (ViewGroup) baseLayout.findViewById(R.id.tools_area);
            if (toolsMenuItemList.isEmpty()) {
                toolsArea.setVisibility(View.GONE);
            } else {
                toolsArea.setVisibility(View.VISIBLE);
            }
        }

        {
            // アプリ設定・その他メニュー
            final List<HomeMenuItem> settingsMenuItemList = createSettingsMenuItemList();
            // The settings section's three ids have no language or flag gate in
            // createHomeMenuItem, so the list is never empty and the section is always shown.
            final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.settings_list);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);

            this.settingsMenuAdapter = new HomeMenuAdapter(settingsMenuItemList, new MenuItemClickListener());
            recyclerView.setAdapter(settingsMenuAdapter);

            final ViewGroup settingsArea = (ViewGroup) baseLayout.findViewById(R.id.settings_area);
            if (settingsMenuItemList.isEmpty()) {
                settingsArea.setVisibility(View.GONE);
            } else {
                settingsArea.setVisibility(View.VISIBLE);
            }
        }

        {
            // 外部アプリメニュー
            final List<HomeMenuItem> thirdpartyMenuItemList = createThirdPartyMenuItemList();
            // Third-party tiles depend on language and per-tile SettingsV4 flags. The two ad
            // test-suite tiles also need a non-production ConnectConfig, so in production with all
            // flags off the section is hidden.
            final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.thirdparty_list);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);

            this.thirdpartyMenuAdapter = new HomeMenuAdapter(thirdpartyMenuItemList, new MenuItemClickListener());
            recyclerView.setAdapter(thirdpartyMenuAdapter);

            final ViewGroup thirdpartyArea = (ViewGroup) baseLayout.findViewById(R.id.thirdparty_area);
            if (thirdpartyMenuItemList.isEmpty()) {
                thirdpartyArea.setVisibility(View.GONE);
            } else {
                thirdpartyArea.setVisibility(View.VISIBLE);
            }
        }

        {
            // よく使うメニューは表示しない
            final ViewGroup oftenArea = (ViewGroup) baseLayout.findViewById(R.id.often_area);
            // The frequently-used section is hidden when the view is created, whatever usage
            // counts are stored.
            oftenArea.setVisibility(View.GONE);
        }

        // ソルビーポイントのバナー
        {
            // The banner starts hidden and is offered only to users who have not yet agreed to the
            // point terms. For those users, PointMissionTask decides whether to show it; agreed
            // users never see it.
            final ViewGroup solvvypointBannerArea = (ViewGroup)baseLayout.findViewById(R.id.solvvypoint_banner_area);
            solvvypointBannerArea.setVisibility(View.GONE);

            if(!SettingsV4.getInstance().getPointMissionAgree()) {
                // 会員状態を取得し、獲得できるポイントがあればバナーを表示する
                final PointMissionTask task = new PointMissionTask(handler, new PointMissionTask.Listener() {

                    @Override
                    public void onPostExecute(final PointStatusResponse response) {
                        // Only a response with status NONE counts. Any other status, a null
                        // response or a non-positive point value keeps reward at 0 and the banner
                        // hidden. For example, status NONE with 1500 points shows the banner with
                        // the value formatted by the default NumberFormat, such as 1,500 in an
                        // English or Japanese locale.
                        int reward = 0;
                        if(response != null && "NONE".equals(response.status)) {
                            reward = response.points;
                        }

                        if(reward > 0) {
                            try {
                                solvvypointBannerArea.setVisibility(View.VISIBLE);
                                // The tap is always logged, but the terms screen opens only when
                                // the host captured at the start of onCreateView is a
                                // MainActivity.
                                solvvypointBannerArea.setOnClickListener(v -> {
                                    LogManager.getInstance().addLogByViewCounts("Home_Banner_appeal", "", true);

                                    if(activity instanceof MainActivity)
                                        ((MainActivity)activity).showSolvvyPointTos(true);
                                });

                                final TextView rewardValue = (TextView)baseLayout.findViewById(R.id.membershipcampaign_point_value);
                                final NumberFormat numFormat = NumberFormat.getInstance();
                                rewardValue.setText(numFormat.format(reward));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // エラーメッセージは出さず、何もしない
                    }
                });
                // The task receives the context and a fixed numeric argument. Failures reach the
                // empty onError, which leaves the banner hidden.
                task.execute(
                        getContext(),
                        12L
                );
            }
        }

        // ニュースリスト
        final RecyclerView recyclerView = (RecyclerView) baseLayout.findViewById(R.id.news_list);
        // News is a horizontal strip. Its adapter gets the image callback that places thumbnails
        // and the listener that handles taps. refreshNewsList fetches items only for Japanese.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        final IConnectImageResponseV4 connectImageResponse = new NewsConnectImageResponse();
        final NewsItemClickListener clickListener = new NewsItemClickListener();

        this.newsAdapter = new HomeNewsAdapter(connectImageResponse, clickListener);
        recyclerView.setAdapter(newsAdapter);

        refreshNewsList();

        // 設定保存
        try {
            // Settings changed while the sections were built, such as the rakuten new mark cleared
            // in the non-Japanese services list, are handed to saveIfNecessary. A failure there is
            // printed and does not stop the view from being returned.
            SettingsV4.getInstance().saveIfNecessary();
        } catch (Exception e){
            e.printStackTrace();
        }

        return this.baseLayout;
    }

    /**
     * (非 Javadoc)
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the connect-controller observer that onPause set to waiting, so icon-add
        // responses reach this fragment again after a pause.
        getConnectController().enableObserver();

        // 未申請の楽天経済圏ポイントを反映
        setBadge("Home_Rakuten", RakutenReward.getInstance().getUser().getUnclaimed());

        // タイトルバーがあれば非表示にする
        FragmentActivity activity = getActivity();
        // Only a BaseFragmentActivity host has a title bar to hide here; other hosts are skipped.
        if(activity instanceof BaseFragmentActivity)
            ((BaseFragmentActivity)activity).setTitleBarVisible(View.GONE);

        // よく使うメニューの更新
        if(doRefreshOften && this.oftenMenuAdapter != null) {
            // The rebuild runs only when a tap was counted since the last resume and the
            // frequently-used adapter exists. The flag is cleared first, so the rebuild runs once
            // for any number of counted taps.
            this.doRefreshOften = false;
            final List<HomeMenuItem> oftenMenuItemList = createOftenMenuItemList();
            oftenMenuAdapter.setList(oftenMenuItemList);

            final ViewGroup oftenArea = (ViewGroup) baseLayout.findViewById(R.id.often_area);
            if (oftenMenuItemList.isEmpty()) {
                oftenArea.setVisibility(View.GONE);
            } else {
                oftenArea.setVisibility(View.VISIBLE);
            }
        }

        // ソルビーワールドポイント合意されていればポイントを表示する
        if(SettingsV4.getInstance().getPointMissionAgree()){
            // Agreed users get a fresh balance from the server on every resume. Others see 0
            // points, no expiry date and 0 expiring.
            this.displayPointInfo();
        } else {
            this.updatePoints(0, null, 0);
        }

        // ad_product is null until the posted loadAdDelay has run, so a resume before that skips
        // this block; loadAdDelay resumes the ad itself once it attaches it.
        if(ad_product != null) {
            try {
                // ポーズ・レジュームの追加通知
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Picture-in-picture is shown while the home screen is resumed and hidden again in
        // onPause.
        MyApplication.getMyApplication().showPictureInPicture(getActivity());
    }

    /**
     * (非 Javadoc)
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // コネクトコントローラのオブザーバを待機状態にする
        getConnectController().disableObserverWait();

        // Pauses the ad in step with the fragment, the counterpart of the resume in onResume.
        // Exceptions are printed so the pause still completes.
        if(ad_product != null) {
            try {
                // ポーズ・レジュームの追加通知
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.getMyApplication().hidePictureInPicture();
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in this order: PlayTime state, then the ad view inside adArea, then the
        // whole layout through cleanupView. removeAllViews sits in its own try, so a failure there
        // still lets cleanupView run.
        super.onDestroyView();

        // プレイタイムが動いている可能性もあるので削除する
        PlayTimeUtil.destroy();

        try{
            adArea.removeAllViews();
        } catch(Exception e){
            e.printStackTrace();
        }

        // メモリリーク対策
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * (非 Javadoc)
     * @see ConnectFragmentV4#onActivityResultImpl(int, int, Intent)
     */
    @Override
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        // The super call runs first so ConnectFragmentV4 can handle its own request codes. Only
        // delete-ad and news results are handled here; other codes pass through the switch
        // untouched.
        super.onActivityResultImpl(requestCode, resultCode, data);

        // 要求元により処理を切り替える
        switch(requestCode) {
            case CommonType.REQUEST_DELETE_AD:
                // 広告削除画面からの戻り。広告削除が有効なら広告を非表示にする
                if(SettingsV4.getInstance().getDeleteAdFlag()) {
                    // Returning from the delete-ad screen with the flag now set hides the current
                    // ad unit. Returning without the flag, or before any ad was loaded, changes
                    // nothing.
                    if(ad_product != null) {
                        ad_product.hide();
                    }
                }
                break;

            case CommonType.REQUEST_NEWS:
                // ニュースからの各画面への遷移指示を受け取る
                switch (resultCode) {
                    // The news screen reports through result codes. A connect error or no data
                    // shows a toast, RESULT_OK with data passes its viewid to actionFromNews, and
                    // any other code is ignored. A null viewid does no harm because actionFromNews
                    // returns false for it.
                    case NewsActivity.RESULT_CONNECT_ERROR:
                        Toast.makeText(getActivity(), R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        break;

                    case NewsActivity.RESULT_NO_DATA:
                        Toast.makeText(getActivity(), R.string.news_nodata, Toast.LENGTH_SHORT).show();
                        break;

                    case Activity.RESULT_OK:
                        if (data != null) {
                            final String viewId = data.getStringExtra("viewid");
                            actionFromNews(viewId);
                        }
                        break;
                }
                break;
        }
    }

    /*
     * (非 Javadoc)
     * @see ConnectFragmentV4#responseIconAddImpl(ConnectClient)
     */
    @Override
    public void responseIconAddImpl(final ConnectClient client) throws Exception {
        // The raw response is logged and parsed into IconAddResponse. A null response or a missing
        // icon block ends processing silently, and parsing exceptions are printed rather than
        // thrown to the caller.
        super.responseIconAddImpl(client);

        try {
            LogUtil.s(client.getResponse());

            // IconAddRequestの結果を取得
            final IconAddResponse response = client.getResponseWithJsonic(IconAddResponse.class);
            if (response != null) {
                // icon属性とwebUI属性
                final CommonResponse icon = response.icon;
                if(icon != null) {
                    // Posted to the main-thread handler because the work starts an activity and
                    // shows a toast, which must happen on that thread whatever thread delivers the
                    // response.
                    handler.post(() -> {
                        try {
                            // icon情報
                            final BaseIconV4 tmpBase = new BaseIconV4();

                            // ステータス(OK/NG)
                            if(icon.result.equals("OK")) {
                                tmpBase.copy(icon);

                                // ソース、タイプ、操作時刻は元のアイコンから引き継ぐ
                                tmpBase.setSource(entityIcon.getSource());
                                tmpBase.setType(entityIcon.getType());
                                tmpBase.setOpTime(entityIcon.getOpTime());
                            }

                            // webUI情報
                            if(icon.webUI != null) {
                                // When the server returns webUI data, a request with a URL and a
                                // POST body is built from it. That request is opened in
                                // WebViewActivity through a BaseAction whose params carry the URL,
                                // the POST body and the info tag.
                                final WebUIConnector.WebUIRequest param = WebUIConnector.createParamRequestByWebUI(icon.webUI);
                                LogUtil.s("post: " + param.post);

                                // 動的な遷移先URLを取得し、WebViewを起動する
                                final BaseAction action = new BaseAction();

                                final Params params = new Params();
                                params.setData(param.url);
                                params.setPost(param.post);
                                params.setInfo("NewsFragment");
                                action.setParams(params);

                                final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                                intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
                                intent.putExtra("action", action);
                                intent.startActivity();
                            }

                            // message
                            if (icon.message != null) {
                                // An optional server message is shown as a short toast after any
                                // web view has been started.
                                Toast.makeText(getActivity(), icon.message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectDropped(final ConnectClient client) {
        super.onConnectDropped(client);

        LogUtil.s("::onConnectDropped");

        // 通信失敗を通知する
        handler.post(() -> {
            // A dropped connection produces only a failed-connect toast posted to the main thread;
            // no retry is made here.
            try {
                Toast.makeText(getActivity(), R.string.failed_connect, Toast.LENGTH_SHORT).show();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        });
    }

    /****************************************************************************************************
     * Protect, Private Method
     ****************************************************************************************************/

    private List<HomeMenuItem> createPickupMenuItemList() {
        // Builds pickup tiles in the order of the stored pickup keys. Null and unknown keys are
        // skipped, and duplicate keys produce duplicate tiles. Each known key is still filtered by
        // language and by its own show flag. A null stored list returns an empty list without
        // touching settings.
        final List<HomeMenuItem> list = new ArrayList<HomeMenuItem>();
        final List<String> stringList = SettingsV4.getInstance().getHomePickups();

        // Records whether a gfrewards key passed the language check. The result is written back
        // after the loop, so a stored list without gfrewards, or a non-Japanese device, turns that
        // flag off.
        boolean showGoldFishingRewards = false;

        if(stringList != null) {
            for (String str : stringList) {
                if(str == null)
                    continue;

                switch (str) {
                    case "rakuten":
                        if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getConfig_show_rakuten()) {
                            // The rakuten pickup tile carries the unclaimed reward count as its
                            // badge and the stored rakuten new mark.
                            list.add(new HomeMenuItem("Home_Rakuten", HomeMenuItem.LAYOUT_TYPE_PICKUP, R.string.home_rakuten,
                                    R.mipmap.home_rakuten, R.color.colorPrimaryLight, RakutenReward.getInstance().getUser().getUnclaimed(),
                                    SettingsV4.getInstance().hasNewMark_rakuten()));
                        }
                        break;

                    case "playtime":
                        if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getPlayTimeShow()) {
                            list.add(new HomeMenuItem("Home_PlayTime", HomeMenuItem.LAYOUT_TYPE_PICKUP, R.string.home_playtime,
                                    R.mipmap.home_playtime, R.color.colorPrimaryLight, 0,
                                    SettingsV4.getInstance().hasNewMark_playtime()));
                        }
                        break;

                    case "gfrewards":
                        if(LogicUtil.isJapaneseLang()) {
                            showGoldFishingRewards = true;

                            list.add(new HomeMenuItem("Home_GFRewards", HomeMenuItem.LAYOUT_TYPE_PICKUP, R.string.home_gfrewards,
                                    R.mipmap.home_gfrewards, R.color.colorPrimaryLight, 0,
                                    SettingsV4.getInstance().hasNewMark_gfrewards()));
                        }
                        break;

                    case "otokuinfo":
                        if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getOtokuInfoShow()) {
                            list.add(new HomeMenuItem("Home_OtokuInfo", HomeMenuItem.LAYOUT_TYPE_PICKUP, R.string.home_otokuinfo,
                                    R.mipmap.home_otokuinfo, R.color.colorPrimaryLight, 0,
                                    SettingsV4.getInstance().hasNewMark_otokuinfo()));
                        }
                        break;

                    case "gmoresearch":
                        if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getGMOResearchShow()) {
                            list.add(new HomeMenuItem("Home_GMOResearch", HomeMenuItem.LAYOUT_TYPE_PICKUP, R.string.home_gmoresearch,
                                    R.mipmap.home_gmoresearch, R.color.colorPrimaryLight, 0,
                                    SettingsV4.getInstance().hasNewMark_gmoresearch()));
                        }
                        break;

                    case "coderally":
                        if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getStamprallyShow()) {
                            // The stamp-rally tile never shows a new mark; it passes false instead
                            // of a stored flag.
                            list.add(new HomeMenuItem("Home_Coderally", HomeMenuItem.LAYOUT_TYPE_PICKUP, R.string.home_stamprally,
                                    R.mipmap.home_stamprally, R.color.colorPrimaryLight, 0, false));
                        }
                        break;
                }
            }

            // The save happens on every call that has a stored list, including the rebuild
            // triggered by HomePickupTask. A save failure is printed and the list is still
            // returned.
            try {
                SettingsV4.getInstance().setGFRewardsShow(showGoldFishingRewards);
                SettingsV4.getInstance().save();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Because the pickup flags may have changed, a MainActivity host is asked to set up
            // its home new mark again.
            FragmentActivity activity = getActivity();
            if(activity instanceof MainActivity) {
                ((MainActivity)activity).setupHomeNewMark();
            }
        }

        return list;
    }

    /**
     * Camera tools appear only in Japanese. Each id is still passed through createHomeMenuItem,
     * which can drop it.
     */
    private List<HomeMenuItem> createCamerasMenuItemList() {
        final ArrayList<String> stringList = new ArrayList<>();

        if(LogicUtil.isJapaneseLang()) {
            stringList.add("Home_Camera");
            stringList.add("Home_OCR");
            stringList.add("Home_EAN128");
            stringList.add("Home_ICcard");
            stringList.add("Home_History");
        }

        return createHomeMenuList(stringList);
    }
    /**
     * Japanese users get the point-service tiles, each still gated by its own flag in
     * createHomeMenuItem. Other languages get the basic scanner tools here instead, and their
     * rakuten new mark is cleared because no rakuten tile is offered to them.
     */
    private List<HomeMenuItem> createServicesMenuItemList() {
        final ArrayList<String> stringList = new ArrayList<>();

        if(LogicUtil.isJapaneseLang()) {
            stringList.add("Home_Rakuten");
            stringList.add("Home_CongestionMap");
            stringList.add("Home_OtokuInfo");
        } else {
            stringList.add("Home_Camera");
            stringList.add("Home_History");
            stringList.add("Home_Sheet");
            stringList.add("Home_MakeQR");
            stringList.add("Home_RemoveAD");

            SettingsV4.getInstance().setNewMark_rakuten(false);
        }

        return createHomeMenuList(stringList);
    }
    /**
     * Japanese-only tools. The fortune id is added only when its flag is on, and
     * createHomeMenuItem checks that flag again; Home_RemoveAD can still be dropped by the
     * Preinstall check.
     */
    private List<HomeMenuItem> createToolsMenuItemList() {
        final ArrayList<String> stringList = new ArrayList<>();

        if(LogicUtil.isJapaneseLang()) {
            stringList.add("Home_Sheet");
            stringList.add("Home_QRCard");
            stringList.add("Home_MakeQR");
            stringList.add("Home_Memo");
            stringList.add("Home_Loupe");
            stringList.add("Home_RemoveAD");

            // おみくじは日本語のみで特定条件でのみ表示する
            if(SettingsV4.getInstance().getFortuneShow())
                stringList.add("Home_Fortune");
        }

        return createHomeMenuList(stringList);
    }
    /**
     * Three ungated ids, so this always yields three tiles.
     */
    private List<HomeMenuItem> createSettingsMenuItemList() {
        final ArrayList<String> stringList = new ArrayList<>();

        stringList.add("Home_Myprofile");
        stringList.add("Home_AppSettings");
        stringList.add("Home_Other");

        return createHomeMenuList(stringList);
    }
    /**
     * Japanese-only external tiles. createHomeMenuItem drops each one whose flag is off, and drops
     * the two test-suite ids when ConnectConfig reports production.
     */
    private List<HomeMenuItem> createThirdPartyMenuItemList() {
        final ArrayList<String> stringList = new ArrayList<>();

        if(LogicUtil.isJapaneseLang()) {
            stringList.add("Home_Monotalk");
            stringList.add("Home_Wellfy");
            stringList.add("Home_ZigenChat");
            stringList.add("Home_AdMobTestSuite");
            stringList.add("Home_LevelPlayTestSuite");
        }

        return createHomeMenuList(stringList);
    }
    /**
     * Returns at most four tiles, ordered by stored use count from highest to lowest. Keys that
     * createHomeMenuItem rejects are skipped without taking a slot. For counts Home_Memo 5,
     * Home_Loupe 9 and Home_OCR 2, the order is Loupe, Memo, OCR. Non-Japanese users always get an
     * empty list.
     */
    private List<HomeMenuItem> createOftenMenuItemList() {
        final List<HomeMenuItem> list = new ArrayList<HomeMenuItem>();

        if(LogicUtil.isJapaneseLang()) {
            final HashMap<String, Integer> offenUsed = SettingsV4.getInstance().getHome_often_used();
            if (offenUsed != null) {
                // ソートにはLinkedListを使用する
                final List<Map.Entry<String, Integer>> entries = new LinkedList<>(offenUsed.entrySet());

                // 指定した順序でソート（ソートするためのComparatorを渡す）
                entries.sort((obj1, obj2) -> {
                    final Integer value1 = obj1.getValue();
                    final Integer value2 = obj2.getValue();
                    // Comparing value2 to value1 gives descending order. List.sort is stable, so
                    // equal counts keep the HashMap's iteration order, which is unspecified.
                    return value2.compareTo(value1);       // 大きい順
                });

                for (Map.Entry<String, Integer> entry : entries) {
                    final String key = entry.getKey();
                    final HomeMenuItem menuItem = createHomeMenuItem(key);

                    if (menuItem != null) {
                        if (list.size() < 4)
                            list.add(menuItem);
                    }
                }
            }
        }

        return list;
    }

    /**
     * ニュースデータの再取得を実行します。
     */
    private void refreshNewsList() {
        // Non-Japanese users get no news request; the strip keeps whatever list the adapter
        // started with.
        if(LogicUtil.isJapaneseLang()) {
            // A single empty NewsResponse is shown as a placeholder while the request runs.
            // Success replaces it with the fetched list; an error replaces it with an empty list.
            final ArrayList<NewsResponse> dummyList = new ArrayList<NewsResponse>();
            dummyList.add(new NewsResponse());
            this.newsAdapter.setList(dummyList);

            // ニュース情報を取得し、反映する
            final NewsDataTask task = new NewsDataTask(handler, new NewsDataTask.Listener() {
                @Override
                public void onPostExecute(final List<NewsResponse> responses) {
                    if (newsAdapter != null) {
                        newsAdapter.setList(responses);
                    }
                }

                @Override
                public void onError() {
                    if (newsAdapter != null) {
                        newsAdapter.setList(new ArrayList<NewsResponse>());
                    }
                }
            });
            task.execute(false);
        }
    }

    /****************************************************************************************************
     * 公開用メソッド
     ****************************************************************************************************/

    /**
     * 指定された項目の新着ステータスを変更して表示を更新します。
     * @param id 対象となるID
     * @param mark 対象が新着ならtrueを指定して下さい
     */
    public void setNewmarkVisible(final String id, final boolean mark) {
        // A null id is ignored. The mark goes to every section's adapter, because an id can appear
        // in several sections, and then a MainActivity host sets up its home-level new mark again.
        // Only the screen changes here; callers change SettingsV4 themselves, as
        // actionHomeMenuItem does before calling this.
        if (id == null) {
            return;
        }

        if(this.pickupMenuAdapter != null) {
            this.pickupMenuAdapter.setNewmark(id, mark);
        }

        if(this.oftenMenuAdapter != null) {
            this.oftenMenuAdapter.setNewmark(id, mark);
        }

        if (this.camerasMenuAdapter != null) {
            this.camerasMenuAdapter.setNewmark(id, mark);
        }

        if (this.servicesMenuAdapter != null) {
            this.servicesMenuAdapter.setNewmark(id, mark);
        }

        if (this.toolsMenuAdapter != null) {
            this.toolsMenuAdapter.setNewmark(id, mark);
        }

        if (this.settingsMenuAdapter != null) {
            this.settingsMenuAdapter.setNewmark(id, mark);
        }

        if (this.thirdpartyMenuAdapter != null) {
            this.thirdpartyMenuAdapter.setNewmark(id, mark);
        }

        FragmentActivity activity = getActivity();
        if(activity instanceof MainActivity) {
            ((MainActivity)activity).setupHomeNewMark();
        }
    }

    /**
     * 指定された項目のバッジ表示を更新します。
     * @param id 対象となるID
     * @param badge 表示する値。なしの場合は0を指定してください。
     */
    public void setBadge(final String id, final int badge) {
        // Same walk over all seven adapters as setNewmarkVisible, but without the MainActivity
        // step. onResume uses it to push the current unclaimed rakuten count.
        if (id == null) {
            return;
        }

        if(this.pickupMenuAdapter != null) {
            this.pickupMenuAdapter.setBadge(id, badge);
        }

        if(this.oftenMenuAdapter != null) {
            this.oftenMenuAdapter.setBadge(id, badge);
        }

        if (this.camerasMenuAdapter != null) {
            this.camerasMenuAdapter.setBadge(id, badge);
        }

        if (this.servicesMenuAdapter != null) {
            this.servicesMenuAdapter.setBadge(id, badge);
        }

        if (this.toolsMenuAdapter != null) {
            this.toolsMenuAdapter.setBadge(id, badge);
        }

        if (this.settingsMenuAdapter != null) {
            this.settingsMenuAdapter.setBadge(id, badge);
        }

        if (this.thirdpartyMenuAdapter != null) {
            this.thirdpartyMenuAdapter.setBadge(id, badge);
        }
    }

    /**
     * Maps ids to tiles in list order, dropping any id for which createHomeMenuItem returns null.
     * A null list gives an empty result.
     */
    private List<HomeMenuItem> createHomeMenuList(final List<String> stringList) {
        final List<HomeMenuItem> list = new ArrayList<HomeMenuItem>();
        if(stringList != null) {
            for(String str : stringList) {
                final HomeMenuItem menuItem = createHomeMenuItem(str);
                if(menuItem != null) {
                    list.add(menuItem);
                }
            }
        }
        return list;
    }
    /**
     * Central table of icon tiles. It returns a LAYOUT_TYPE_ICON item with label, image and color,
     * or null when the id is null, unknown or fails its gate. The gates are the Japanese language
     * check, per-tile SettingsV4 show flags, the Preinstall config and the production flag. Only
     * some tiles carry live badge or new-mark values; the rest pass 0 and false.
     */
    private HomeMenuItem createHomeMenuItem(final String str) {
        if(str == null) {
            return null;
        }

        switch(str) {
            case "Home_Camera": {
                // Camera, History, Sheet, MakeQR and the three settings ids have no gate, which is
                // why they can be offered to every language.
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_tools_qrreader, R.mipmap.home_qrreader, R.color.colorPrimary, 0, false);
            }

            case "Home_OCR": {
                if(LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_ocr, R.mipmap.home_ocr, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_EAN128": {
                if(LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_ean128, R.mipmap.home_ean128, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_ICcard": {
                if(LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_iccard, R.mipmap.home_iccard, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_History": {
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_tools_history, R.mipmap.home_history, R.color.colorPrimary, 0, false);
            }

            case "Home_Sheet": {
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_tools_iconbook, R.mipmap.home_iconbook, R.color.colorPrimary, 0, false);
            }

            case "Home_QRCard": {
                if(LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_qrcard, R.mipmap.home_qrcard, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_MakeQR": {
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_tools_makeqr, R.mipmap.home_qrmaker, R.color.colorPrimary, 0, false);
            }

            case "Home_Memo": {
                if(LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_memopad, R.mipmap.home_memopad, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_Loupe": {
                if(LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.loupe, R.mipmap.home_loupe, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_RemoveAD": {
                // プリインストール版では非表示
                if(ConfigUtil.getInt("Preinstall", 0) == 0) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_settings_noads, R.mipmap.home_noads, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_Myprofile": {
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_settings_myprofile, R.mipmap.home_settings_myprofile, R.color.colorPrimary, 0, false);
            }

            case "Home_AppSettings": {
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_settings_config, R.mipmap.home_settings_config, R.color.colorPrimary, 0, false);
            }

            case "Home_Other": {
                return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_settings_other, R.mipmap.home_settings_other, R.color.colorPrimary, 0, false);
            }

            case "Home_CongestionMap": {
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getCongestionMapShow()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_item_congestionmap, R.mipmap.home_congestionmap, R.color.colorPrimary, 0, false);
                }

                break;
            }

            case "Home_Rakuten": {
                if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getConfig_show_rakuten()) {
                    // The badge is the reward SDK's unclaimed count at the moment the list is
                    // built; onResume refreshes it later through setBadge.
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_rakuten, R.mipmap.home_rakuten, R.color.colorPrimary, RakutenReward.getInstance().getUser().getUnclaimed(),
                            SettingsV4.getInstance().hasNewMark_rakuten());
                }
                break;
            }

            case "Home_PlayTime": {
                if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getPlayTimeShow()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_playtime, R.mipmap.home_playtime, R.color.colorPrimary, 0,
                            SettingsV4.getInstance().hasNewMark_playtime());
                }
                break;
            }

            case "Home_SkyFlag": {
                if (LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_skyflag, R.mipmap.home_skyflag, R.color.colorPrimary, 0,
                            SettingsV4.getInstance().hasNewMark_skyflag());
                }
                break;
            }

            case "Home_GFRewards": {
                if (LogicUtil.isJapaneseLang()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_gfrewards, R.mipmap.home_gfrewards, R.color.colorPrimary, 0,
                            SettingsV4.getInstance().hasNewMark_gfrewards());
                }
                break;
            }

            case "Home_OtokuInfo":
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getOtokuInfoShow()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_otokuinfo, R.mipmap.home_otokuinfo, R.color.colorPrimary, 0,
                            SettingsV4.getInstance().hasNewMark_otokuinfo());
                }
                break;

            case "Home_GMOResearch":
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getGMOResearchShow()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_gmoresearch, R.mipmap.home_gmoresearch, R.color.colorPrimary, 0,
                            SettingsV4.getInstance().hasNewMark_gmoresearch());
                }
                break;

            case "Home_Fortune":
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getFortuneShow()){
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_fortune, R.mipmap.home_fortune, R.color.colorPrimary, 0, false);
                }
                break;

            case "Home_Wellfy":
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getWellfyShow()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_wellfy, R.mipmap.home_wellfy, 0, 0, false);
                }

                break;

            case "Home_Monotalk":
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getConfig_monotalk_view()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_services_monotalk, R.mipmap.home_monotalk, 0, 0, false);
                }

                break;

            case "Home_ZigenChat":
                if(LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getConfig_zigenchat_view()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_services_zigenchat, R.mipmap.home_zigenchat, 0, 0, false);
                }

                break;

            case "Home_AdMobTestSuite":
                // The test-suite tiles and the consent-reset tile exist only when ConnectConfig
                // reports a non-production build.
                if(!ConnectConfig.isProductuon()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_admob_testsuite, R.mipmap.home_info, R.color.colorPrimary, 0, false);
                }

                break;

            case "Home_LevelPlayTestSuite":
                if(!ConnectConfig.isProductuon()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_levelplay_testsuite, R.mipmap.home_info, R.color.colorPrimary, 0, false);
                }

                break;

            case "Home_GDPR":
                if(!ConnectConfig.isProductuon()) {
                    return new HomeMenuItem(str, HomeMenuItem.LAYOUT_TYPE_ICON, R.string.home_gdpr, R.mipmap.home_info, R.color.colorPrimary, 0, false);
                }

                break;
        }

        return null;
    }

    /**
     * Runs a tile or header action by id. doEventLog adds a view-count log entry under the id.
     * doCalcOften adds one to the id's stored usage count after the switch. doNews changes only
     * the Home_ZigenChat branch. Unknown ids return from the default case and are neither logged
     * nor counted, and branches that stop early for missing point agreement also return before
     * counting.
     */
    private void actionHomeMenuItem(final String id, boolean doEventLog, boolean doCalcOften, boolean doNews) {
        if(id == null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        final IconitStackIntent intent = IconitStackIntent.createIntent(activity);
        switch(id) {
            case "Home_Camera": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Camera", "", true);

                // Tab-switching ids (camera, history, icon book, stamp rally, point mission) act
                // only when the host is a MainActivity. On another host the tap shows nothing, yet
                // it is still logged and counted.
                if(activity instanceof MainActivity) {
                    ((MainActivity)activity).updateFragment(R.id.tab_camera, true);
                }
                break;
            }

            case "Home_OCR": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_OCR", "", true);

                intent.setCallActivity(new ActivityInformation(OcrCameraActivity.class));
                intent.startActivity();
                break;
            }

            case "Home_EAN128": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_EAN128", "", true);

                intent.setCallActivity(new ActivityInformation(Ean128MenuActivity.class));
                intent.startActivity();
                break;
            }

            case "Home_ICcard": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_ICcard", "", true);

                intent.setCallActivity(new ActivityInformation(ICCardActivity.class));
                intent.startActivity();
                break;
            }

            case "Home_History": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_History", "", true);

                if(activity instanceof MainActivity) {
                    ((MainActivity)activity).updateFragment(R.id.tab_history, true);
                }
                break;
            }

            case "Home_Sheet": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Sheet", "", true);

                if(activity instanceof MainActivity) {
                    ((MainActivity)activity).updateFragment(R.id.tab_icon_book, true);
                }
                break;
            }

            case "Home_QRCard": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_QRCard", "", true);

                // The QR card, QR maker, memo, other, point-consume and web UI screens are opened
                // with replaceFragment inside the current host, all with the same tag string and
                // true.
                final QRCardFragment qrCardFragment = new QRCardFragment();
                replaceFragment(qrCardFragment, "test", true, null);
                break;
            }

            case "Home_MakeQR": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_MakeQR", "", true);

                final QRMakerFragment qrMakerFragment = new QRMakerFragment();
                replaceFragment(qrMakerFragment, "test", true, null);
                break;
            }

            case "Home_Memo": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Memo", "", true);

                final MemopadListFragment memoFragment = new MemopadListFragment();
                replaceFragment(memoFragment, "test", true, null);
                break;
            }

            case "Home_Loupe": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Loupe", "", true);

                intent.setCallActivity(new ActivityInformation(LoupeActivity.class));
                intent.startActivity();
                break;
            }

            case "Home_RemoveAD": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_RemoveAD", "", true);

                intent.setCallActivity(new ActivityInformation(DeleteAdActivity.class));
                // Started for a result so that onActivityResultImpl can hide the ad if the screen
                // set the delete-ad flag.
                intent.startActivityForResult(CommonType.REQUEST_DELETE_AD);
                break;
            }

            case "Home_Myprofile": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Myprofile", "", true);

                final WebUIConnector.WebUIRequest param = WebUIConnector.createAccountProfileRequest();
                goWebUIFragment(param);
                break;
            }

            case "Home_AppSettings": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_AppSettings", "", true);

                intent.setCallActivity(new ActivityInformation(AppSettingsActivity.class));
                intent.startActivity();
                break;
            }

            case "Home_Other": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Other", "", true);

                final MoreFragment moreFragment = new MoreFragment();
                replaceFragment(moreFragment, "test", true, null);
                break;
            }

            case "Home_CongestionMap": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_CongestionMap", "", true);

                intent.setCallActivity(new ActivityInformation(CongestionMapActivity.class));
                intent.startActivity();
                break;
            }

            case "Home_Rakuten": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Rakuten", "", true);

                intent.setCallActivity(new ActivityInformation(RakutenExplainationActivity.class));
                // The new mark is cleared both in SettingsV4 and on every grid that shows this id,
                // after the screen has been started.
                intent.startActivityForResult(CommonType.REQUEST_RAKUTEN);
                SettingsV4.getInstance().setNewMark_rakuten(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_PlayTime": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_PlayTime", "", true);

                // This branch and the skyflag, gfrewards, gmoresearch and point-consume branches
                // require point agreement. Without it, a dialog built from title id 0 and the
                // agreement message is shown, and the method returns before marks are cleared or
                // usage is counted.
                if(!SettingsV4.getInstance().getPointMissionAgree()) {
                    showDialog(0, R.string.solvvypoint_do_agree, null);
                    return;
                }

                // The closed callback reloads the balance once the user comes back; a launch error
                // shows the failed-connect dialog. The new mark is cleared as soon as the launch
                // has been requested, without waiting for either callback.
                PlayTimeUtil.launch(getActivity(), handler, new PlayTimeUtil.PlayTimeLaunchListener(){
                    @Override
                    public void onOpened() {
                    }

                    @Override
                    public void onClosed() {
                        // ゲームからの戻りなのでポイントを取得
                        displayPointInfo();
                    }

                    @Override
                    public void onError() {
                        showDialog(R.string.error, R.string.failed_connect, null);
                    }
                });

                SettingsV4.getInstance().setNewMark_playtime(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_SkyFlag": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_SkyFlag", "", true);

                if(!SettingsV4.getInstance().getPointMissionAgree()) {
                    showDialog(0, R.string.solvvypoint_do_agree, null);
                    return;
                }

                intent.setCallActivity(new ActivityInformation(SkyFlagActivity.class));
                // Returning from this screen triggers PointMissionCallback, which reloads the
                // balance whatever the result.
                intent.setupForCallActivity();
                mPointMissionLauncher.launch(intent);

                SettingsV4.getInstance().setNewMark_skyflag(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_GFRewards": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_GFRewards", "", true);

                if(!SettingsV4.getInstance().getPointMissionAgree()) {
                    showDialog(0, R.string.solvvypoint_do_agree, null);
                    return;
                }

                intent.setCallActivity(new ActivityInformation(GFRewardsActivity.class));
                intent.setupForCallActivity();
                mPointMissionLauncher.launch(intent);

                SettingsV4.getInstance().setNewMark_gfrewards(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_OtokuInfo": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_OtokuInfo", "", true);

                intent.setCallActivity(new ActivityInformation(OtokuActivity.class));
                // This branch has no agreement check and adds from=home to the extras. It still
                // goes through mPointMissionLauncher, so the balance is reloaded on return.
                intent.putExtra("from", "home");
                intent.setupForCallActivity();
                mPointMissionLauncher.launch(intent);

                SettingsV4.getInstance().setNewMark_otokuinfo(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_GMOResearch": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_GMOResearch", "", true);

                if(!SettingsV4.getInstance().getPointMissionAgree()) {
                    showDialog(0, R.string.solvvypoint_do_agree, null);
                    return;
                }

                intent.setCallActivity(new ActivityInformation(GMOResearchActivity.class));
                intent.setupForCallActivity();
                mPointMissionLauncher.launch(intent);

                SettingsV4.getInstance().setNewMark_gmoresearch(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_Coderally": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Coderally", "", true);

                if(activity instanceof MainActivity) {
                    ((MainActivity)activity).updateFragment(R.id.tab_stamprally, true);
                }
                break;
            }

            case "Home_PointMission": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_PointMission", "", true);

                if(activity instanceof MainActivity) {
                    // Without agreement, MainActivity shows the terms screen instead of the
                    // point-mission tab and the tap is not counted. On a non-MainActivity host
                    // neither happens, but counting still runs.
                    if(!SettingsV4.getInstance().getPointMissionAgree()) {
                        ((MainActivity)activity).showSolvvyPointTos(true);
                        return;
                    }

                    ((MainActivity)activity).updateFragment(R.id.tab_pointmission, true);
                }
                break;
            }

            case "Home_PointConsume": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_PointConsume", "", true);

                if(!SettingsV4.getInstance().getPointMissionAgree()) {
                    showDialog(0, R.string.solvvypoint_do_agree, null);
                    return;
                }

                final PointConsumeFragment fragment = new PointConsumeFragment();
                replaceFragment(fragment, "test", true, null);
                break;
            }

            case "Home_Wellfy": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Wellfy", "", true);

                // Opens a fixed site in an external app through ACTION_VIEW, not the in-app web
                // view.
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wellfy.jp/"));
                startActivity(i);
                break;
            }

            case "Home_Monotalk": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Monotalk", "", true);

                // Goes through showWebViewActivity, so a store or PDF address would be sent to an
                // external app instead of WebViewActivity.
                showWebViewActivity(ConnectConfig.URL_MONOTALK_TOP);
                break;
            }

            case "Home_ZigenChat": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_ZigenChat", "", true);

                // The intro screen is shown for calls coming from news (doNews) or while the new
                // mark is set. Otherwise the site opens in the browser with the parameters from
                // addZigenchatParam, and a null result opens nothing. The mark is cleared either
                // way, so a first grid tap shows the intro and the next one opens the browser.
                if(doNews || SettingsV4.getInstance().hasNewMark_zigenchat()) {
                    intent.setCallActivity(new ActivityInformation(ZigenIntroActivity.class));
                    intent.startActivity();
                } else {
                    // パラメータを付加したURLをブラウザで開く
                    final String url = addZigenchatParam("https://zigenchat.com/app/index/");
                    if(url != null) {
                        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }

                SettingsV4.getInstance().setNewMark_zigenchat(false);
                setNewmarkVisible(id, false);
                break;
            }

            case "Home_Fortune": {
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Fortune", "", true);

                intent.setCallActivity(new ActivityInformation(FortuneActivity.class));
                intent.setupForCallActivity();
                intent.startActivity();

                SettingsV4.getInstance().setNewMark_fortune(false);
                setNewmarkVisible(id, false);
                break;
            }

            // The three diagnostic ids (both test suites and the consent reset) never write a view
            // log, even with doEventLog set.
            case "Home_AdMobTestSuite": {
                final OnAdInspectorClosedListener listener =
                        new OnAdInspectorClosedListener() {
                            @Override
                            public void onAdInspectorClosed(final AdInspectorError adInspectorError) {
                                String message;
                                if(adInspectorError == null) {
                                    message = MyApplication.getResourceString(R.string.fatal_error);
                                } else {
                                    message = adInspectorError.getMessage();
                                }

                                // Whatever the inspector reports is toasted when it closes: the
                                // SDK message when an error object is passed, otherwise the
                                // fatal_error string. The toast uses the activity captured at the
                                // start of the method.
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        };

                MobileAds.openAdInspector(requireContext(), listener);

                break;
            }

            case "Home_LevelPlayTestSuite": {
                LevelPlay.launchTestSuite(requireContext());

                break;
            }

            case "Home_Notice":
                if(doEventLog) {
                    LogManager.getInstance().addLogByViewCounts("Home_Notice", "", true);
                    // A separate Home_NoticeNew entry is logged when the tap happens while the
                    // announcement mark is set. The mark is reset after the notice page opens, and
                    // a MainActivity host then sets up its home new mark again.
                    if(SettingsV4.getInstance().hasNewMark_announce())
                        LogManager.getInstance().addLogByViewCounts("Home_NoticeNew", "", true);
                }

                goWebUIFragment(WebUIConnector.createNoticeRequest());

                SettingsV4.getInstance().resetNewMark_announce();
                if(activity instanceof MainActivity) {
                    ((MainActivity)activity).setupHomeNewMark();
                }
                break;

            case "Home_News":
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_News", "", true);

                // News opens only from a MainActivity host, with check=false and a fade animation.
                // Its result comes back to onActivityResultImpl under REQUEST_NEWS.
                if (activity instanceof MainActivity) {
                    // お知らせに遷移する
                    intent.putExtra("check", false);
                    intent.setCallActivity(new ActivityInformation(NewsActivity.class));
                    final ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(getActivity(), R.anim.fade_in, R.anim.fade_out);
                    intent.startActivityForResult(CommonType.REQUEST_NEWS, options.toBundle());
                }
                break;

            case "Home_Help":
                if(doEventLog)
                    LogManager.getInstance().addLogByViewCounts("Home_Help", "", true);

                intent.setCallActivity(new ActivityInformation(HelpActivity.class));
                intent.startActivity();
                break;

            case "Home_GDPR": {
                // Resets the User Messaging Platform consent information stored on the device;
                // nothing else is shown.
                UserMessagingPlatform.getConsentInformation(requireContext()).reset();
                break;
            }

            default: {
                return;
            }
        }

        // A missing map or missing entry counts as 0, so the first counted tap of Home_Loupe
        // stores 1, and a later tap with 4 stored stores 5. Settings are saved at once, and
        // doRefreshOften asks the next onResume to rebuild the frequently-used list. A failure is
        // printed after the action has already run.
        if(doCalcOften) {
            try {
                final HashMap<String, Integer> offenUsed = SettingsV4.getInstance().getHome_often_used();
                Integer counts = null;

                if(offenUsed != null) {
                    counts = offenUsed.get(id);
                }

                if(counts == null)
                    counts = 0;

                SettingsV4.getInstance().setHome_often_used(id, counts+1);
                SettingsV4.getInstance().save();

                doRefreshOften = true;           // よく使うメニューの更新フラグを立てる
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns view ids from news, launch arguments and news results into actionHomeMenuItem calls
     * with logging and counting off and doNews on. Matching ignores case, so Home_OCR, HOME_OCR
     * and home_ocr all open OCR. Returns false for null or an unmatched id and true otherwise,
     * even when the chosen action then does nothing.
     */
    private boolean actionFromNews(final String viewId) {
        boolean result = true;

        if(viewId == null) {
            return false;
        }

        switch(viewId.toLowerCase()) {
            case "home_ocr":
                actionHomeMenuItem("Home_OCR", false, false, true);
                break;

            case "home_ean128":
                actionHomeMenuItem("Home_EAN128", false, false, true);
                break;

            case "home_otokuinfo":
                actionHomeMenuItem("Home_OtokuInfo", false, false, true);
                break;

            case "home_playtime":
                actionHomeMenuItem("Home_PlayTime", false, false, true);
                break;

            case "home_gmoresearch":
                actionHomeMenuItem("Home_GMOResearch", false, false, true);
                break;

            // Several view ids are spelled differently from the tile ids: home_zigen,
            // home_make_qr, home_remove_ad, home_app_settings and home_official_notice each map to
            // a different id string.
            case "home_zigen":
                actionHomeMenuItem("Home_ZigenChat", false, false, true);
                break;

            case "home_pointmission":
                actionHomeMenuItem("Home_PointMission", false, false, true);
                break;

            case "home_coderally":
                actionHomeMenuItem("Home_Coderally", false, false, true);
                break;

            case "home_myprofile":
                actionHomeMenuItem("Home_Myprofile", false, false, true);
                break;

            case "home_fortune":
                actionHomeMenuItem("Home_Fortune", false, false, true);
                break;

            case "home_monotalk":
                actionHomeMenuItem("Home_Monotalk", false, false, true);
                break;

            case "home_make_qr":
                actionHomeMenuItem("Home_MakeQR", false, false, true);
                break;

            case "home_remove_ad":
                actionHomeMenuItem("Home_RemoveAD", false, false, true);
                break;

            case "home_loupe":
                actionHomeMenuItem("Home_Loupe", false, false, true);
                break;

            case "home_app_settings":
                actionHomeMenuItem("Home_AppSettings", false, false, true);
                break;

            case "home_other":
                actionHomeMenuItem("Home_Other", false, false, true);
                break;

            case "home_news":
                actionHomeMenuItem("Home_News", false, false, true);
                break;

            case "home_official_notice":
                actionHomeMenuItem("Home_Notice", false, false, true);
                break;

            case "home_rakuten":
                actionHomeMenuItem("Home_Rakuten", false, false, true);
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Loads the balance and expiry from the server with PointInfoTask. It is called on resume for
     * agreed users, when PlayTime closes, and on return from any activity started through
     * mPointMissionLauncher. The spinner is shown first and hidden in both callbacks.
     */
    public void displayPointInfo() {
        // インディケータ表示
        if(this.pointProgressBar != null) {
            this.pointProgressBar.setVisibility(View.VISIBLE);
        }

        final PointInfoTask task = new PointInfoTask(handler, new PointInfoTask.Listener(){
            @Override
            public void onPostExecute(final PointInfoResponse response) {
                // インディケータ非表示
                if(pointProgressBar != null) {
                    pointProgressBar.setVisibility(View.GONE);
                }

                // The amount, expiry date and expiring points from the response go straight into
                // updatePoints.
                updatePoints(response.amounts, response.expireat, response.expireloss);

                // バージョンアップ報酬がある場合はダイアログを表示する
                final int verupRewards = SettingsV4.getInstance().getForceVerupRewards();
                // A positive forced version-up reward in settings opens a points dialog on each
                // successful load, with a fixed action code and the reward amount.
                if(verupRewards > 0) {
                    final PointActionDialogFragment dialogFragment = new PointActionDialogFragment();
                    dialogFragment.setActionAndPoints(17L, verupRewards);
                    // DialogUtil takes the app's own FragmentActivity type, so the host is cast to
                    // it.
                    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), dialogFragment);
                }
            }

            @Override
            public void onError() {
                // インジケータ非表示
                if(pointProgressBar != null) {
                    pointProgressBar.setVisibility(View.GONE);
                }

                try{
                    // On error, both numbers show a dash while the expiry date text keeps its
                    // previous value, and a failed-connect dialog follows.
                    pointAmountValue.setText("-");
                    pointExpireatValue.setText("-");
                } catch(Exception e){
                    e.printStackTrace();
                }

                showDialog(R.string.error, R.string.failed_connect, null);
            }
        });
        task.execute();
    }

    public void updatePoints(final int amounts, final String date, final int expire) {
        try {
            // Numbers are formatted with the default locale's number format; for example, amounts
            // 12345 and expire 300 show as 12,345 and 300 in an English or Japanese locale. The
            // date string is shown unchanged. Any exception, such as a call before the views have
            // been looked up, is printed.
            final NumberFormat numFormat = NumberFormat.getNumberInstance();
            pointAmountValue.setText(numFormat.format(amounts));
            pointExpireatDate.setText(date);
            pointExpireatValue.setText(numFormat.format(expire));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void goWebUIFragment(final WebUIConnector.WebUIRequest request) {
        // Opens a web UI page inside the host through WebViewFragment. The request URL and POST
        // body go into its arguments along with nav false and fromTab true. A null request does
        // nothing.
        if(request == null) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString("url", request.url);
        args.putBoolean("nav", false);
        args.putString("post", request.post);

        // タブからの呼び出しフラグを追加
        args.putBoolean("fromTab", true);

        final WebViewFragment webViewfragment = new WebViewFragment();
        replaceFragment(webViewfragment, "test", true, args);
    }

    /**
     * Routes a URL. Store detail links go to the market scheme, links ending in .pdf go to an
     * external viewer, and anything else opens in WebViewActivity with a webview-type Action. A
     * null URL is ignored.
     */
    private void showWebViewActivity(final String url){
        if(url == null) {
            return;
        }

        try {
            // Google PlayのURLはマーケットで開く
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                // Everything after the first id= is reused, so with id=com.sample.reader the
                // intent data becomes the market details URI for com.sample.reader, and any
                // further query parameters are carried along.
                String pkg_url = url.split("id=")[1];
                pkg_url = "market://details?id=" + pkg_url;
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(pkg_url));
                startActivity(i);
                return;
            }

            // PDFは外部アプリで開く
            if(url.endsWith(".pdf")) {
                final Uri uri = Uri.parse(url);
                final Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                return;
            }
        } catch(Exception e){
            // If either external launch throws, for example when no installed app handles the
            // intent, the exception is printed and the URL falls through to the in-app web view.
            e.printStackTrace();
        }

        final Params params = new Params();
        params.setData(url);

        final Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    /**
     * Resolves both resource ids through MyApplication before passing the strings to the String
     * overload.
     */
    private void showDialog(final int titleId, final int messageId, final DialogInterface.OnClickListener listener) {
        final String title = MyApplication.getResourceString(titleId);
        final String message = MyApplication.getResourceString(messageId);
        showDialog(title, message, listener);
    }
    /**
     * Shows a SimpleDialogFragment whose arguments carry cancel=false, the title and the message,
     * and attaches the optional button listener; every caller in this class passes null.
     */
    private void showDialog(final String title, final String message, final DialogInterface.OnClickListener listener) {
        final SimpleDialogFragment dialogFragment = new SimpleDialogFragment();

        final Bundle args = new Bundle();
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        dialogFragment.setArguments(args);

        dialogFragment.setListener(listener);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), dialogFragment);
    }

    /**
     * Takes the HOME unit from the application's preload manager, puts it into adArea and resumes
     * it, then requests the RAKUTEN unit from the same manager. A null manager skips everything.
     * Any exception, including one from a null unit, is printed and leaves the home screen without
     * an ad.
     */
    private void loadAdDelay(){
        try {
            final AdmobPreloadManager adMgr = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (adMgr != null) {
                ad_product = adMgr.get(AdmobPreloadManager.UNIT_TYPE.HOME);
                ad_product.intoView(adArea);
                ad_product.resume();

                // ついでに楽天リワード広告の取得を開始する
                adMgr.get(AdmobPreloadManager.UNIT_TYPE.RAKUTEN);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /****************************************************************************************************
     * Inner Class
     ****************************************************************************************************/

    /**
     * ホームメニューアイテム選択を処理します。
     */
    private class MenuItemClickListener implements HomeMenuAdapter.HomeMenuEventListener {
        @Override
        public void onItemClick(final String id) {
            // Grid taps log the view and count usage, with doNews off.
            actionHomeMenuItem(id, true, true, false);
        }
    }

    private class NewsConnectImageResponse implements IConnectImageResponseV4 {
        @Override
        public ConnectRetry onConnect(final ImageConnect conn, final int pos, final Object tag, final ConnectRetry retry) {
            // Called for each thumbnail request with the adapter position and the item tag. A 404
            // response or a text content type clears the icon URL on a BaseIconV4 tag. An image
            // that did not change returns null; a changed one is posted to the holder at pos, and
            // the retry object passed in is returned.
            LogUtil.s("onConnect: " + pos + "  updateImage: " + conn.isUpdated + "  code: " + conn.responseCode);
            try {
                if (conn.responseCode == 404) {
                    if (tag != null && tag instanceof BaseIconV4) {
                        ((BaseIconV4) tag).setIconURL(null);
                    }
                }

                if(conn.isTextContentType()) {
                    if(tag instanceof BaseIconV4) {
                        ((BaseIconV4) tag).setIconURL(null);
                    }
                }

                if (!conn.isUpdated) {
                    return null;
                }

                final RecyclerView recyclerView = ((RecyclerView)baseLayout.findViewById(R.id.news_list));
                // findViewHolderForAdapterPosition returns null for an item that is not laid out,
                // for example one scrolled off the strip, and the image for it is then skipped.
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder instanceof NewsAdapter.ViewHolder) {
                    final NewsAdapter.ViewHolder viewHolder = (NewsAdapter.ViewHolder) holder;
                    // The bitmap is set through the handler so the view is changed on the main
                    // thread.
                    handler.post(() -> viewHolder.setIconImageBitmap(conn.img));
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return retry;
        }
    }

    /**
     * ニュースリストの項目選択を処理します。
     */
    private class NewsItemClickListener implements NewsAdapter.HomeNewsEventListener {
        @Override
        public void onItemClick(final NewsResponse response) {
            // Null responses or types are ignored, as are types other than Link, Entity and App.
            if (response == null || response.type == null) {
                return;
            }

            switch (response.type) {
                case "Link":
                    if(response.url != null) {
                        final Uri uri = Uri.parse(response.url);
                        final String host = uri.getHost();
                        // The host check is an exact string comparison, so a www-prefixed host
                        // does not match and goes to showWebViewActivity. A matching link logs an
                        // intro view and opens the intro through actionFromNews.
                        if("zigenchat.com".equals(host)) {
                            // zigenchat.comへの遷移はイントロダクションの表示にする
                            LogManager.getInstance().addLogByViewCounts("Show_Zigen_Introduction", "", true);
                            actionFromNews("home_zigen");
                            return;
                        }

                        showWebViewActivity(response.url);
                    }
                    break;

                case "Entity":
                    if(response.iconitId != null) {
                        // Entity items build a fresh icon with a new request id, the item's iconit
                        // id, a QR source and the current GMT time. The icon is kept in entityIcon
                        // so that responseIconAddImpl can copy its source, type and time when the
                        // reply arrives.
                        entityIcon = new BaseIconV4();

                        final String iconitId = response.iconitId;
                        final String reqId = IconUtil.getRequestId();

                        entityIcon.setRequestId(reqId);
                        entityIcon.setIconitId(iconitId);

                        final Source source = new Source();
                        source.setType("QR");
                        source.setRawData("");
                        entityIcon.setSource(source);

                        final String gmtTime = TimeUtil.getGMT();
                        entityIcon.setOpTime(gmtTime);

                        // The add request is posted to the main-thread handler; its reply comes
                        // back through responseIconAddImpl, or onConnectDropped if the connection
                        // fails.
                        handler.post(() -> {
                            // アイコン追加をリクエストする
                            requestIconAdd(entityIcon);
                        });
                    }
                    break;

                case "App":
                    if(response.viewId != null) {
                        // App items reuse actionFromNews, so they get the same case-insensitive
                        // mapping and doNews behaviour as launch view ids.
                        actionFromNews(response.viewId);
                    }
                    break;

                default:
                    return;
            }
        }
    }

    private class PointMissionCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Reloads the balance on every return, including a cancel; displayPointInfo itself
            // does not check whether the user has agreed.
            displayPointInfo();
        }
    }
}
