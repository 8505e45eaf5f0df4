package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.dialogfragment.SolvvyPointTosDialogFragment;
import jp.teldera.app_barcodereader.fragment.BaseFragment;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.HistoryFragment;
import jp.teldera.app_barcodereader.fragment.HomeFragment;
import jp.teldera.app_barcodereader.fragment.IconDetailNewDecodeResultFragment;
import jp.teldera.app_barcodereader.fragment.PointMissionFragment;
import jp.teldera.app_barcodereader.fragment.QRDisplayFragment;
import jp.teldera.app_barcodereader.fragment.StamprallyFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

/**
 * メイン画面（タブ：ホーム・カメラ・履歴・アイコン帳・スタンプラリー・ポイントミッション）
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int[] TABS = {R.id.tab_home, R.id.tab_camera, R.id.tab_history,
            R.id.tab_icon_book, R.id.tab_stamprally, R.id.tab_pointmission};

    /** ニュース画面を自動表示したかどうか（インスタンスごとに一度） */
    public boolean isNewsShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RakutenRewardLifecycle.onCreate(this);
        setContentView(R.layout.activity_main);
        createTitleBarImpl(this);
        try {
            new WebView(this).resumeTimers();
        } catch (Exception e) {
        }
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (internal_current_fragment instanceof WebViewFragment && ((WebViewFragment) internal_current_fragment).goBack()) {
                    return;
                }
                if (!popBackFragmentStack()) {
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            handleLaunch(getIntent());
        }
        setupNewMark();
    }

    @Override
    protected void onStart() {
        super.onStart();
        RakutenRewardLifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RakutenRewardLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RakutenRewardLifecycle.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RakutenRewardLifecycle.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A plain start (the launcher, or Boot starting it once more) brings back the screen as it was
        for (String source : new String[]{"launch", "fromStatusBar", "fromShortCut", "iccardLaunch", Intent.EXTRA_STREAM, Intent.EXTRA_TEXT}) {
            if (intent.hasExtra(source)) {
                handleLaunch(intent);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        updateFragment(v.getId(), false);
    }

    /**
     * 起動元（ランチャー設定・通知・ショートカット・共有・NFC）に応じて最初の画面を表示する
     */
    private void handleLaunch(Intent intent) {
        int launch = intent.getIntExtra("launch", SettingsV4.getInstance().getLauncher());
        Bundle homeArgs = new Bundle();
        homeArgs.putInt("launch", launch);
        int tab;
        switch (launch) {
            case CommonType.LAUNCHER_ICON_BOOK:
                tab = R.id.tab_icon_book;
                break;
            case CommonType.LAUNCHER_SETTINGS:
            case CommonType.LAUNCHER_HOME:
                tab = R.id.tab_home;
                break;
            default:
                tab = R.id.tab_camera;
                break;
        }

        String type = intent.getStringExtra("type");
        String iconitId = intent.getStringExtra("iconitId");
        if (intent.getBooleanExtra("fromStatusBar", false)) {
            if ("Reminder".equals(type)) {
                tab = R.id.tab_home;
                homeArgs.putBoolean("fromReminder", true);
                homeArgs.putSerializable("icon", intent.getSerializableExtra("icon"));
            } else if ("StamprallyReminder".equals(type)) {
                tab = R.id.tab_stamprally;
            } else if ("PointMissionReminder".equals(type) || "VideoRewardMissionReminder".equals(type)) {
                tab = R.id.tab_pointmission;
            }
        }
        updateFragment(tab, true, tab == R.id.tab_home ? homeArgs : null);

        if (intent.getBooleanExtra("fromStatusBar", false) || intent.getBooleanExtra("fromShortCut", false)) {
            if ("VideoRewardMissionReminder".equals(type)) {
                IconitStackIntent next = IconitStackIntent.createIntent(this);
                next.setCallActivity(new ActivityInformation(VideoRewardActivity.class));
                next.startActivity();
            } else if (iconitId != null && !iconitId.isEmpty()) {
                String from = intent.getBooleanExtra("fromShortCut", false) ? "Shortcut" : "Notification";
                showWebUI(WebUIConnector.createIconDetailRequestWithFrom(iconitId, from, null), true);
            }
        } else if (intent.getBooleanExtra("iccardLaunch", false)) {
            IconitStackIntent next = IconitStackIntent.createIntent(this);
            next.setCallActivity(new ActivityInformation(ICCardActivity.class));
            next.putExtra("launch", true);
            next.putParcelableArrayListExtra("list", (ArrayList) intent.getSerializableExtra("iccardList"));
            next.startActivity();
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            decodeSharedImage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), intent.getBooleanExtra("isDeleteUri", false));
        } else if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            Bundle args = new Bundle();
            args.putString("caption", text);
            args.putString("freetext", text);
            replaceFragment(new QRDisplayFragment(), "test", true, args);
        }
    }

    /**
     * 共有された画像のコードを読み取り、結果画面を表示する
     */
    private void decodeSharedImage(Uri uri, boolean isDeleteUri) {
        BaseIconV4 icon = null;
        DecodeResult result = LogicUtil.parseQRImagefromUri(getContentResolver(), uri, 9999);
        if (result != null && result.getDecodedSymbolType() != 0 && result.rawBytes != null && result.rawBytes.length > 0) {
            try {
                ParseResult parseResult = IconitParser.parse(result.rawBytes);
                parseResult.setSymbolType(result.getDecodedSymbolType());
                if (!parseResult.isParseError() && parseResult.getItems().length > 0) {
                    icon = IconUtil.createPlainIconFromBarcode(parseResult);
                }
            } catch (Exception e) {
                LogUtil.e("MainActivity", e.toString());
            }
        }
        if (isDeleteUri && uri.getPath() != null) {
            new File(uri.getPath()).delete();
        }
        if (icon == null) {
            Toast.makeText(this, R.string.camera_parse_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("icon", icon);
        args.putBoolean("needIconRequest", true);
        args.putString("from", "Share");
        replaceFragment(new IconDetailNewDecodeResultFragment(), "test", true, args);
    }

    public void updateFragment(int tabViewId, boolean reset) {
        updateFragment(tabViewId, reset, null);
    }

    /**
     * タブを切り替える。resetがfalseで同じタブを選んだ場合は何もしない
     */
    public void updateFragment(int tabViewId, boolean reset, Bundle args) {
        if (!reset && tabViewId == currentFragmentId && args == null) {
            return;
        }
        BaseFragment fragment;
        if (tabViewId == R.id.tab_home) {
            fragment = new HomeFragment();
        } else if (tabViewId == R.id.tab_camera) {
            fragment = new CameraFragment();
        } else if (tabViewId == R.id.tab_history) {
            fragment = new HistoryFragment();
        } else if (tabViewId == R.id.tab_icon_book) {
            replaceSheetFragment(null);
            return;
        } else if (tabViewId == R.id.tab_stamprally) {
            fragment = new StamprallyFragment();
        } else if (tabViewId == R.id.tab_pointmission) {
            fragment = new PointMissionFragment();
        } else {
            return;
        }
        showTab(tabViewId, fragment, args);
    }

    private void showTab(int tabViewId, BaseFragment fragment, Bundle args) {
        popBackFragmentStack(true);
        currentFragmentId = tabViewId;
        currentFragment = fragment;
        replaceFragment(fragment, null, false, args);
        updateTabArea();
    }

    private void showWebUI(WebUIConnector.WebUIRequest request, boolean inBackStack) {
        showWebUI(request, inBackStack, new Bundle());
    }

    private void showWebUI(WebUIConnector.WebUIRequest request, boolean inBackStack, Bundle args) {
        args.putString("url", request.url);
        args.putString("post", request.post);
        args.putBoolean("nav", false);
        args.putBoolean("fromTab", true);
        WebViewFragment fragment = new WebViewFragment();
        if (inBackStack) {
            replaceFragment(fragment, "test", true, args);
        } else {
            currentFragment = fragment;
            replaceFragment(fragment, null, false, args);
        }
    }

    public void replaceSheetFragment(HashMap<String, Object> params) {
        popBackFragmentStack(true);
        currentFragmentId = R.id.tab_icon_book;
        Bundle args = new Bundle();
        args.putString("uitype", "iconbook"); // the icon book's page shows its ad
        showWebUI(params == null ? WebUIConnector.createSheetRequest() : WebUIConnector.createSheetRequest(params), false, args);
        updateTabArea();
    }

    public void repalceFeedFragment(HashMap<String, Object> params) {
        popBackFragmentStack(true);
        currentFragmentId = 0;
        showWebUI(params == null ? WebUIConnector.createFeedRequest() : WebUIConnector.createFeedRequest(params), false);
        updateTabArea();
    }

    public void repalceCameraFragment(HashMap<String, Object> params) {
        updateFragment(R.id.tab_camera, true);
    }

    public void replaceProfileFragment() {
        popBackFragmentStack(true);
        currentFragmentId = 0;
        showWebUI(WebUIConnector.createAccountRequest(), false);
        updateTabArea();
    }

    /**
     * 表示中の画面に合わせてタブの選択状態を更新する
     */
    public void updateTabArea() {
        for (int tab : TABS) {
            findViewById(tab).setSelected(tab == currentFragmentId);
        }
    }

    @Override
    public boolean popBackFragmentStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            return true;
        }
        return false;
    }

    /**
     * all が true ならタブの最初の画面まで戻る
     */
    public void popBackFragmentStack(boolean all) {
        if (!all) {
            popBackFragmentStack();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** 全タブの新着マークを更新する */
    public void setupNewMark() {
        setupHomeNewMark();
        setupStamprallyNewMark();
        findViewById(R.id.tab_icon_book_new).setVisibility(SettingsV4.getInstance().hasNewMark_iconSheet() ? View.VISIBLE : View.GONE);
    }

    public void setupHomeNewMark() {
        boolean hasNew = SettingsV4.getInstance().hasNewMark_announce();
        findViewById(R.id.tab_home_new).setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    /** スタンプが揃い、まだ応募していない場合に新着マークを出す */
    public void setupStamprallyNewMark() {
        StamprallyManager manager = StamprallyManager.getInstance();
        boolean full = manager.getCount() >= StamprallyManager.getMaxCount() && !manager.isApplied();
        findViewById(R.id.tab_stamprally_new).setVisibility(full ? View.VISIBLE : View.GONE);
    }

    /**
     * ポイントサービスの利用規約を表示する。同意後は同意フラグを保存し、moveTab なら
     * ポイントミッションタブへ移動する
     */
    public void showSolvvyPointTos(final boolean moveTab) {
        SolvvyPointTosDialogFragment dialog = new SolvvyPointTosDialogFragment();
        dialog.setListener(new SolvvyPointTosDialogFragment.OnClickListener() {
            @Override
            public void onAgreed() {
                PointMissionManager.setAgreeFlag(true);
                if (moveTab) {
                    updateFragment(R.id.tab_pointmission, true);
                }
            }
        });
        DialogUtil.showDialogFragment(this, dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (internal_current_fragment != null) {
            try {
                internal_current_fragment.onActivityResultImpl(requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtil.e("MainActivity", e.toString());
            }
        }
    }
}
