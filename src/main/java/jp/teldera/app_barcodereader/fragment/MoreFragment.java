/*
 * Builds the "more" menu screen out of four RecyclerView lists: data reset, help and support, ad
 * privacy options, and legal pages. Every row shares one listener, which uses the row's item id to
 * log a view count and then opens a web-view fragment, a support fragment, an activity, or a
 * browser or store intent. Which rows appear depends on the Preinstall config value and on whether
 * AdMob GDPR privacy options are required. The root layout is kept from onCreateView until
 * onDestroyView so it can be cleaned up there.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AppSettingsActivity;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.HelpActivity;
import jp.teldera.app_barcodereader.activity.LicenseActivity;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.ConfigUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

/**
 * その他機能のための画面。
 *
 */
public class MoreFragment extends BaseFragment {
    /**
     * Row ids are given to each SettingsItem and handed back through onItemClick, where the switch
     * dispatches on them, so every value must be distinct; a row built with ITEM_TOS (9), for
     * example, reaches the ITEM_TOS case.
     */
    public static final int ITEM_MYPROFILE = 1;
    public static final int ITEM_APPSETTINGS = 2;
    public static final int ITEM_ACCOUNTDELETE = 3;
    public static final int ITEM_ANNOUNCEMENT = 4;
    public static final int ITEM_HELP = 5;
    public static final int ITEM_SUPPORT = 6;
    public static final int ITEM_REVIEW = 7;
    public static final int ITEM_GDPR = 8;
    public static final int ITEM_TOS = 9;
    public static final int ITEM_PRIVACY = 10;
    public static final int ITEM_LICENSE = 11;

    /**
     * Root view inflated in onCreateView and passed to MyApplication.cleanupView in onDestroyView.
     */
    private ViewGroup baseLayout;

    /**
     * One listener instance is shared by all four adapters, so rows from every list arrive at the
     * same switch.
     */
    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int itemId, boolean hasNewMark) {
            // Returning here also skips the clickedDelay update at the end.
            if (!canClick()) {
                return;
            }
            // The outer try catches any exception thrown by an action, so a failed action prints a
            // stack trace instead of ending the handler, and the delay stamp below still runs.
            try {
                switch (itemId) {
                    case ITEM_MYPROFILE:
                        LogManager.getInstance().addLogByViewCounts("Menu_MyProfile", "");
                        showMyProfileFragment();
                        break;
                    case ITEM_APPSETTINGS:
                        LogManager.getInstance().addLogByViewCounts("Menu_Setting", "");
                        showAppSettingsFragment();
                        break;
                    case ITEM_ACCOUNTDELETE:
                        LogManager.getInstance().addLogByViewCounts("Menu_DeleteData", "");
                        showAccountDeleteFragment();
                        break;
                    case ITEM_ANNOUNCEMENT:
                        LogManager.getInstance().addLogByViewCounts("Menu_Notice", "");
                        // Clearing and saving the announcement new mark has its own try, so a
                        // failure there still lets the notice screen open.
                        try {
                            SettingsV4.getInstance().resetNewMark_announce();
                            SettingsV4.getInstance().save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showAnnounceFragment();
                        break;
                    case ITEM_HELP:
                        LogManager.getInstance().addLogByViewCounts("Menu_Help", "");
                        showHelpFragment();
                        break;
                    case ITEM_SUPPORT:
                        LogManager.getInstance().addLogByViewCounts("Menu_Contact", "");
                        showSupportFragment();
                        break;
                    case ITEM_REVIEW:
                        LogManager.getInstance().addLogByViewCounts("Menu_Review", "");
                        try {
                            // If no installed app handles the market URI, startActivity throws and
                            // the catch shows a short toast instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.teldera.app_barcodereader"));
                            startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ITEM_GDPR:
                        // Unlike the other rows, this one adds no view-count log before acting.
                        MyApplication.getMyApplication().showAdmobGdprOptionsForm(getActivity());
                        break;
                    case ITEM_TOS:
                        LogManager.getInstance().addLogByViewCounts("Menu_Agree", "");
                        showTosFragment();
                        break;
                    case ITEM_PRIVACY:
                        LogManager.getInstance().addLogByViewCounts("Menu_Privacy", "");
                        showPrivacyPolicyFragment();
                        break;
                    case ITEM_LICENSE:
                        LogManager.getInstance().addLogByViewCounts("Menu_License", "");
                        showLicenseFragment();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sets clickedDelay to 300 ms past the current time after every click that passed
            // canClick, whether or not the action succeeded.
            clickedDelay = System.currentTimeMillis() + 300;
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Action bar changes apply only when the host is a BaseFragmentActivity; with any other
        // host they are skipped and the lists are still built.
        if (activity instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activityV4 = (BaseFragmentActivity) activity;
            activityV4.setActionBarMenuVisible(View.GONE);
            activityV4.setActionBarFunctionButtonVisible(View.GONE);
            activityV4.setActionBarIconClickable(true);
            activityV4.setCurrentFragmentIfNecessary(this);
        }

        // attachToRoot is false because the view is returned to the fragment framework rather than
        // added to container here.
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_more, container, false);
        RecyclerView recyclerview = (RecyclerView) baseLayout.findViewById(R.id.account_list);
        // Each RecyclerView gets its own LinearLayoutManager and adapter, since a RecyclerView
        // shows nothing without a layout manager.
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<SettingsItem> items = new ArrayList<SettingsItem>();
        items.add(new SettingsItem(ITEM_ACCOUNTDELETE, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.data_reset));
        recyclerview.setAdapter(new SettingsAdapter(items, itemListener));

        recyclerview = (RecyclerView) baseLayout.findViewById(R.id.about_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<SettingsItem>();
        items.add(new SettingsItem(ITEM_HELP, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.help));
        items.add(new SettingsItem(ITEM_SUPPORT, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.support));
        // プリインストール版ではレビュー項目を出さない
        int preInstalledFlg = ConfigUtil.getInt("Preinstall", 0);
        // Preinstall defaults to 0 when the key is absent, so the review row is added unless the
        // config sets a nonzero value; with Preinstall set to 1, the list shows only help and
        // support.
        if(0 == preInstalledFlg) {
            items.add(new SettingsItem(ITEM_REVIEW, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.write_review));
        }
        recyclerview.setAdapter(new SettingsAdapter(items, itemListener));

        recyclerview = (RecyclerView) baseLayout.findViewById(R.id.ad_list);
        // When privacy options are not required, both the section title and the list are hidden
        // and the list never receives an adapter.
        if (MyApplication.getMyApplication().isAdmobGdprPrivacyOptionsRequired()) {
            recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
            items = new ArrayList<SettingsItem>();
            items.add(new SettingsItem(ITEM_GDPR, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.gdpr_options));
            recyclerview.setAdapter(new SettingsAdapter(items, itemListener));
        } else {
            baseLayout.findViewById(R.id.ad_title).setVisibility(View.GONE);
            recyclerview.setVisibility(View.GONE);
        }

        recyclerview = (RecyclerView) baseLayout.findViewById(R.id.other_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<SettingsItem>();
        items.add(new SettingsItem(ITEM_TOS, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.tos1));
        items.add(new SettingsItem(ITEM_PRIVACY, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.privacy_policy));
        items.add(new SettingsItem(ITEM_LICENSE, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.license));
        recyclerview.setAdapter(new SettingsAdapter(items, itemListener));

        TextView version = (TextView) baseLayout.findViewById(R.id.app_version);
        // Fills the footer text with the version string from ClientInfo.
        version.setText(ClientInfo.getInstance().getVersion());

        return baseLayout;
    }

    @Override
    public void onResume() {
        // Title bar visibility and the caption are set on every resume, so they are restored when
        // this fragment returns to the foreground.
        super.onResume();

        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activityV4 = (BaseFragmentActivity) activity;
            activityV4.setTitleBarVisible(View.VISIBLE);
            activityV4.setActionBarCaption(MyApplication.getResourceString(R.string.home_settings_other));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleans up the view tree held in baseLayout once the fragment's view is destroyed.
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Puts the profile request's URL and POST body into the bundle, with nav false and fromTab
     * true, then replaces the current fragment with a WebViewFragment tagged "test".
     */
    private void showMyProfileFragment() {
        Bundle param = new Bundle();

        WebUIConnector.WebUIRequest wur = WebUIConnector.createAccountProfileRequest();
        param.putString("url", wur.url);
        param.putBoolean("nav", false);
        param.putString("post", wur.post);
        param.putBoolean("fromTab", true);

        WebViewFragment newFragment = new WebViewFragment();
        replaceFragment(newFragment, "test", true, param);
    }

    /**
     * Opens AppSettingsActivity through IconitStackIntent rather than replacing a fragment.
     */
    private void showAppSettingsFragment() {
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(AppSettingsActivity.class));
        intent.startActivity();
    }

    /**
     * Uses the same bundle keys as the profile screen but with the account delete request, so the
     * WebViewFragment receives that request's URL and POST body.
     */
    private void showAccountDeleteFragment() {
        Bundle param = new Bundle();

        WebUIConnector.WebUIRequest wur = WebUIConnector.createAccountDeleteRequest();
        param.putString("url", wur.url);
        param.putBoolean("nav", false);
        param.putBoolean("fromTab", true);
        param.putString("post", wur.post);

        WebViewFragment newFragment = new WebViewFragment();
        replaceFragment(newFragment, "test", true, param);
    }

    /**
     * Builds the same bundle from the notice request; the new mark has already been reset by the
     * click handler before this runs.
     */
    private void showAnnounceFragment() {
        Bundle param = new Bundle();

        WebUIConnector.WebUIRequest wur = WebUIConnector.createNoticeRequest();
        param.putString("url", wur.url);
        param.putBoolean("nav", false);
        param.putBoolean("fromTab", true);
        param.putString("post", wur.post);

        WebViewFragment newFragment = new WebViewFragment();
        replaceFragment(newFragment, "test", true, param);
    }

    /**
     * ヘルプを開く。
     */
    private void showHelpFragment() {
        // Opens HelpActivity through IconitStackIntent.
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(HelpActivity.class));
        intent.startActivity();
    }

    private void showSupportFragment() {
        // Japanese-language users get SupportFragment and all others get InquiryFormFragment;
        // neither receives a bundle.
        if (LogicUtil.isJapaneseLang()) {
            SupportFragment newFragment = new SupportFragment();
            replaceFragment(newFragment, "test", true, null);
        } else {
            InquiryFormFragment newFragment = new InquiryFormFragment();
            replaceFragment(newFragment, "test", true, null);
        }
    }

    private void showTosFragment() {
        // Both branches overwrite the empty initial value, so the URL is always the Japanese or
        // the English terms page.
        String url = "";
        if (LogicUtil.isJapaneseLang()) {
            url = ConnectConfig.URL_TOS_JP;
        } else {
            url = ConnectConfig.URL_TOS_EN;
        }
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        // ACTION_VIEW with an http-style URI hands the page to whatever app handles that URI.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.startActivity();
    }

    private void showPrivacyPolicyFragment() {
        // The URL is chosen by language the same way as for the terms page, picking the Japanese
        // or English privacy policy.
        String url = "";
        if (LogicUtil.isJapaneseLang()) {
            url = ConnectConfig.URL_PRIVACY_POLICY_JP;
        } else {
            url = ConnectConfig.URL_PRIVACY_POLICY_EN;
        }
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.startActivity();
    }

    /**
     * ライセンスを開く。
     */
    private void showLicenseFragment() {
        // Opens LicenseActivity with the extra "display" set to "license".
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(LicenseActivity.class));
        intent.putExtra("display", "license");
        intent.startActivity();
    }
}
