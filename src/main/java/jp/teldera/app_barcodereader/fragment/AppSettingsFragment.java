/*
 * Builds the app settings screen as several RecyclerView sections of SettingsItem rows and sends
 * every row click through one shared listener. Toggle rows write the new value into the SettingsV4
 * singleton and save it at once. Link rows open other settings fragments. The launcher and browser
 * rows open choice dialogs: the choice is mapped to a stored code and saved, and the matching
 * label is written back onto the row through the adapter kept in a field. The vibration, browser,
 * reminder and news rows appear only when LogicUtil checks allow them. The action bar is trimmed
 * in onCreateView and given its caption on each resume.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.SettingBrowserDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SettingLauncherDialogFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class AppSettingsFragment extends ConnectFragmentV4 {

    //region 種類
    public static final int ITEM_VIBRATION = 1;
    /**
     * Row ids are stored in each SettingsItem and handed back to onItemClick to choose the action;
     * setText also uses them to find the row whose label changes.
     */
    public static final int ITEM_SOUND = 2;
    public static final int ITEM_ZOOM = 3;
    public static final int ITEM_LAUNCHER = 4;
    public static final int ITEM_BROWSER = 5;
    public static final int ITEM_NOTIFICATION = 6;
    public static final int ITEM_REMINDER = 7;
    public static final int ITEM_NEWS = 8;
    public static final int ITEM_APPCOOPERATION = 9;
    public static final int ITEM_PRODUCTSEARCH = 10;
    public static final int ITEM_WEBSEARCH = 11;
    //endregion

    //region レイアウト
    private ViewGroup baseLayout;
    //endregion

    //region アダプタ
    private SettingsAdapter launcherAdapter;
    /**
     * Kept as fields so the dialog callbacks can relabel their rows after a choice. browserAdapter
     * stays null when the browser section is hidden.
     */
    private SettingsAdapter browserAdapter;
    //endregion

    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int id, boolean enabled) {
            // Clicks rejected by canClick return here and do not restart the delay set at the end.
            if (!canClick()) {
                return;
            }

            // save can throw; the setter has already changed the in-memory value, so a failed save
            // still leaves the toggle applied for this session.
            try {
                switch (id) {
                    case ITEM_VIBRATION:
                        SettingsV4.getInstance().setVibration(enabled);

                        SettingsV4.getInstance().save();
                        break;

                    case ITEM_SOUND:
                        SettingsV4.getInstance().setSoundPlay(enabled);

                        SettingsV4.getInstance().save();
                        break;

                    case ITEM_ZOOM:
                        SettingsV4.getInstance().setZoomVisible(enabled);

                        SettingsV4.getInstance().save();
                        break;

                    case ITEM_LAUNCHER:
                        showLauncherSettingsFragment();
                        break;

                    case ITEM_BROWSER:
                        showBrowserSettingsFragment();
                        break;

                    case ITEM_NOTIFICATION:
                        // Notification and reminder rows navigate by replacing this fragment
                        // rather than toggling anything, so their enabled flag is ignored.
                        replaceFragment(new NotificationSettingsFragment(), null, true, null);

                        break;

                    case ITEM_REMINDER:
                        replaceFragment(new ReminderSettingsFragment(), null, true, null);

                        break;

                    case ITEM_NEWS:
                        SettingsV4.getInstance().setNewsVisible(enabled);

                        SettingsV4.getInstance().save();
                        break;

                    // The three advanced rows share one destination and pass their own id under
                    // "id" so AdvancedSettingsFragment can tell them apart.
                    case ITEM_APPCOOPERATION:
                    case ITEM_PRODUCTSEARCH:
                    case ITEM_WEBSEARCH:
                        Bundle arg = new Bundle();
                        arg.putInt("id", id);
                        replaceFragment(new AdvancedSettingsFragment(), null, true, arg);

                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sits after the try/catch, so every click that passed canClick pushes clickedDelay
            // 300 ms past now, even when saving failed.
            clickedDelay = System.currentTimeMillis() + 300l;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        // Only a BaseFragmentActivity host has its action bar menu and function button hidden; any
        // other host is left unchanged.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;

            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_app_settings, container, false);

        // 読み取り
        RecyclerView readingList = baseLayout.findViewById(R.id.reading_list);
        readingList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> readingItems = new ArrayList<>();

        //バイブレーション
        if (!LogicUtil.isDeterrenceVibrator()) {
            // When isDeterrenceVibrator is true the vibration row is never added, so
            // ITEM_VIBRATION cannot reach the listener.
            readingItems.add(new SettingsItem(ITEM_VIBRATION, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.vibration, SettingsV4.getInstance().isVibration()));
        }

        //効果音
        readingItems.add(new SettingsItem(ITEM_SOUND, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.se, SettingsV4.getInstance().isSoundPlay()));

        //ズーム
        readingItems.add(new SettingsItem(ITEM_ZOOM, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.zoom, SettingsV4.getInstance().isZoomVisible()));

        //readingAdapter
        SettingsAdapter readingAdapter = new SettingsAdapter(readingItems, itemListener);
        readingList.setAdapter(readingAdapter);

        // ランチャー
        RecyclerView launcherList = baseLayout.findViewById(R.id.launcher_list);
        launcherList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> launcherItems = new ArrayList<>();

        // The row label comes from the stored launcher code through getLauncherTextId; for
        // example, a stored 6 shows tab_home and an unknown code shows reading.
        launcherItems.add(new SettingsItem(ITEM_LAUNCHER, SettingsItem.LAYOUT_TYPE_TEXT, 0, getLauncherTextId(SettingsV4.getInstance().getLauncher())));

        launcherAdapter = new SettingsAdapter(launcherItems, itemListener);
        launcherList.setAdapter(launcherAdapter);

        // ブラウザ
        RecyclerView browserList = baseLayout.findViewById(R.id.browser_list);

        // The browser section is built only for Japanese; otherwise its title and list are hidden
        // and browserAdapter is never created.
        if (LogicUtil.isJapaneseLang()) {
            browserList.setLayoutManager(new LinearLayoutManager(getActivity()));

            List<SettingsItem> browserItems = new ArrayList<>();

            //ブラウザ
            browserItems.add(new SettingsItem(ITEM_BROWSER, SettingsItem.LAYOUT_TYPE_TEXT, 0, getBrowserTextId(SettingsV4.getInstance().getBrowserSettings())));

            browserAdapter = new SettingsAdapter(browserItems, itemListener);
            browserList.setAdapter(browserAdapter);

        } else {
            baseLayout.findViewById(R.id.browser_title).setVisibility(View.GONE);
            browserList.setVisibility(View.GONE);
        }

        // 通知
        RecyclerView notificationList = baseLayout.findViewById(R.id.notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> notificationItems = new ArrayList<>();

        //通知
        notificationItems.add(new SettingsItem(ITEM_NOTIFICATION, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.notification_settings));
        //リマインダー
        if (LogicUtil.isJapaneseLang()) {
            // The reminder link is added only for Japanese, so for other languages the
            // notification section has a single row.
            notificationItems.add(new SettingsItem(ITEM_REMINDER, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.reminder_settings));
        }

        //adapter
        SettingsAdapter notificationAdapter = new SettingsAdapter(notificationItems, itemListener);
        notificationList.setAdapter(notificationAdapter);

        //その他
        RecyclerView otherList = baseLayout.findViewById(R.id.other_list);

        // The news toggle follows the same language rule, hiding the "other" title and list when
        // it is not met.
        if (LogicUtil.isJapaneseLang()) {
            otherList.setLayoutManager(new LinearLayoutManager(getActivity()));

            List<SettingsItem> otherItems = new ArrayList<>();

            //ニュース
            otherItems.add(new SettingsItem(ITEM_NEWS, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.setting_news, SettingsV4.getInstance().isNewsVisible()));

            //adapter
            SettingsAdapter otherAdapter = new SettingsAdapter(otherItems, itemListener);
            otherList.setAdapter(otherAdapter);

        } else {
            baseLayout.findViewById(R.id.other_title).setVisibility(View.GONE);
            otherList.setVisibility(View.GONE);
        }

        // The advanced section is always shown, whatever the language.
        RecyclerView advancedList = baseLayout.findViewById(R.id.advanced_list);
        advancedList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> advancedItems = new ArrayList<>();
        //アプリ連携
        advancedItems.add(new SettingsItem(ITEM_APPCOOPERATION, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.app_cooperation));
        //商品検索
        advancedItems.add(new SettingsItem(ITEM_PRODUCTSEARCH, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.product_search));
        //Web検索
        advancedItems.add(new SettingsItem(ITEM_WEBSEARCH, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.web_search));
        SettingsAdapter advancedAdapter = new SettingsAdapter(advancedItems, itemListener);
        advancedList.setAdapter(advancedAdapter);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();

        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;

            // Set in onResume rather than once in onCreateView, so the caption comes back whenever
            // this fragment becomes visible again after a replacement fragment is left.
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.home_settings_config));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MyApplication.cleanupView(baseLayout);
    }

    //region 表示
    //ランチャ選択
    private void showLauncherSettingsFragment() {
        SettingLauncherDialogFragment dialogFragment = new SettingLauncherDialogFragment();
        dialogFragment.setSelectLauncher(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int launcher;

                // Dialog index to stored launcher code: 1 becomes 2, 2 becomes 6, and any other
                // index, including 0, becomes 0. For example, which = 1 stores 2, and
                // getLauncherTextId(2) relabels the row as icon_book.
                switch (which) {
                    case 1:
                        launcher = 2;
                        break;

                    case 2:
                        launcher = 6;
                        break;

                    default:
                        launcher = 0;
                        break;
                }

                try {
                    SettingsV4.getInstance().setLauncher(launcher);

                    SettingsV4.getInstance().save();

                    // A null check guards the relabel. If save throws, the code is already set in
                    // memory but the row keeps its old label.
                    if (launcherAdapter != null) {
                        launcherAdapter.setText(ITEM_LAUNCHER, getLauncherTextId(launcher));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shown through the parent fragment manager with no tag.
        dialogFragment.show(getParentFragmentManager(), null);
    }

    // ブラウザ選択
    private void showBrowserSettingsFragment() {
        SettingBrowserDialogFragment dialogFragment = new SettingBrowserDialogFragment();
        dialogFragment.setSelectBrowser(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int browser;

                // Only index 1 maps to browser code 1; every other index stores 0, which
                // getBrowserTextId shows as open_webview.
                switch (which) {
                    case 1:
                        browser = 1;
                        break;
                    default:
                        browser = 0;
                        break;
                }

                try {
                    SettingsV4.getInstance().setBrowserSettings(browser);

                    SettingsV4.getInstance().save();
                    // browserAdapter is null when the browser section was hidden, so the relabel
                    // is skipped there.
                    if (browserAdapter != null) {
                        browserAdapter.setText(ITEM_BROWSER, getBrowserTextId(browser));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Only code 0 maps to the in-app WebView label; 1 or any other stored value shows the external
     * browser label.
     */
    private int getBrowserTextId(int id) {
        int textId;
        switch (id) {
            case 0:
                textId = R.string.open_webview;
                break;
            default:
                textId = R.string.open_ex_browser;
                break;
        }
        return textId;
    }

    /**
     * Inverse of the dialog mapping: codes 2 and 6 get their own labels, and 0 or any unrecognised
     * code falls back to reading.
     */
    private int getLauncherTextId(int launcher) {
        int textId;
        switch (launcher) {
            case 2:
                textId = R.string.icon_book;
                break;

            case 6:
                textId = R.string.tab_home;
                break;

            default:
                textId = R.string.reading;
                break;
        }
        return textId;
    }
    //endregion
}
