/*
 * Fills the app's settings store with configuration values, either from built-in defaults or from
 * Firebase Remote Config. setDefault copies constants from the tables below into any setting that
 * is still unset, marks remote configuration as done and saves. getRemoteConfig sets a one-hour
 * minimum fetch interval, loads XML defaults, then fetches and activates; on success its callback
 * overwrites the settings with remote values, rebuilds the search-menu list, may clear the user's
 * EULA agreement, saves, and refreshes the ad volume. Both methods write to the object returned by
 * SettingsV4.getInstance() and persist it with save(); getFirebaseInstanceId stands apart and
 * returns null on failure.
 */
package jp.teldera.app_barcodereader.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * Stateless helper: every member is static, and all shared state lives in SettingsV4 rather than
 * here.
 */
public class FirebaseUtil {

    /**
     * def_title, def_url, def_type and def_lang are parallel arrays: index i across all four forms
     * one search-menu row of {title, url, type, lang}. setDefault reads indexes 0 to def_count -
     * 1, so all four arrays must keep at least def_count entries or it throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String def_title[] = {"Google",   "Amazon",   "楽天市場", "価格.com", "楽天ブックス" };
    /**
     * Search URLs come from ConnectConfig, so this table only chooses which of them appear and in
     * what order.
     */
    private static final String def_url[]   = {ConnectConfig.URL_SEARCH_GOOGLE_JP, ConnectConfig.URL_SEARCH_AMAZON_JP, ConnectConfig.URL_SEARCH_RAKUTEN, ConnectConfig.URL_SEARCH_KAKAKU, ConnectConfig.URL_SEARCH_RAKUTEN_BOOKS };
    /**
     * Column 2 of each menu row; the remote equivalents are read from the *_prd_search_type_N keys
     * in getRemoteConfig.
     */
    private static final String def_type[]  = {"all",      "all",      "other",    "other",    "book" };
    /**
     * Column 3 of each menu row; remote values come from the *_prd_search_lang_N keys.
     */
    private static final String def_lang[]  = {"all",      "all",      "ja",       "ja",       "ja" };

    /**
     * Fallback ad-placement strings used only by setDefault when the matching setting is still
     * null. Each uses the same key=value&key=value shape as the remote strings that later replace
     * them, so code that reads these settings sees one format from either source.
     */
    private static final String def_history         = "native=5&banner=5";
    private static final String def_history_interval= "interval=4";
    private static final String def_create          = "native=5&banner=5";
    private static final String def_rawdata         = "native=3&banner=7";
    private static final String def_dec_result_wide = "native=1&banner=9";
    private static final String def_dec_result_jan  = "native=5&banner=5";
    private static final String def_news            = "native=2&banner=8";
    private static final String def_home            = "native=5&banner=5";
    private static final String def_camera          = "native=2&banner=8";
    private static final String def_webview         = "native=1&banner=9";
    private static final String def_webview_linead_unityads = "line_ad=0&unityads_banner=1";
    /**
     * Comma-separated host lists with no spaces, in the same form as the webview_ad_own_domains
     * and webview_ad_related_domains remote keys.
     */
    private static final String def_webview_ad_own_domains = "app-vendor.example,www.app-vendor.example,www-t.app-vendor.example";
    private static final String def_webview_ad_related_domains = "partner-one.example,partner-two.example,st.partner-two.example";
    private static final String def_appExit         = "AdMobmediation=8&Nendnative=2";
    private static final String def_ocr_camera      = "native=5&banner=5";
    private static final String def_ocr_result      = "native=5&banner=5";
    private static final String def_rakuten_rpg     = "admob_banner=0&rakuten_banner=1";
    private static final String def_video_reward02  = "admob=1&unityads=1";
    /**
     * Number of built-in menu rows, and the row count getRemoteConfig keeps when the remote count
     * string cannot be parsed.
     */
    private static final int def_count              = 5;
    /**
     * Default budget string written by setDefault. Inside the getRemoteConfig callback, a local
     * variable with the same name hides this field, so the callback never reads it.
     */
    private static final String key_monotalk_budget = "over";
    /**
     * The int defaults here are applied only when the stored value is 0, because setDefault treats
     * 0 as unset.
     */
    private static final int def_key_rakuten_banner_text = 2;
    private static final int def_key_rakuten_banner_button = 5;
    private static final int def_rakuten_scan_mission_maxcount = 2;
    private static final int def_invitation_mission_maxcount = 1;
    private static final int def_reviewpopup_maxcount = 1;
    private static final int def_pointmission_reviewpopup_maxcount = 2;

    /**
     * Fills only settings that are still unset: null for String and Long settings, 0 for int and
     * long ones. Values saved by an earlier fetch are kept. Because 0 counts as unset, a remotely
     * delivered 0 for, say, the review-popup max count is replaced by 1 the next time this runs.
     * Finally it sets the remote-config-done flag and saves.
     */
    public static void setDefault() {

        // Each block follows one pattern: check the getter for null, then write the matching def_
        // constant. A new setting needs both a constant above and a block here to receive a
        // default.
        if (SettingsV4.getInstance().getConfig_history() == null) {
            SettingsV4.getInstance().setConfig_history(def_history);
        }
        if (SettingsV4.getInstance().getConfig_history_interval() == null) {
            SettingsV4.getInstance().setConfig_history_interval(def_history_interval);
        }
        if (SettingsV4.getInstance().getConfig_qrmaker() == null) {
            SettingsV4.getInstance().setConfig_qrmaker(def_create);
        }
        if (SettingsV4.getInstance().getConfig_read_data() == null) {
            SettingsV4.getInstance().setConfig_read_data(def_rawdata);
        }
        if (SettingsV4.getInstance().getConfig_read_result_wide() == null) {
            SettingsV4.getInstance().setConfig_read_result_wide(def_dec_result_wide);
        }
        if (SettingsV4.getInstance().getConfig_read_result_jan() == null) {
            SettingsV4.getInstance().setConfig_read_result_jan(def_dec_result_jan);
        }
        if (SettingsV4.getInstance().getConfig_news() == null) {
            SettingsV4.getInstance().setConfig_news(def_news);
        }
        if (SettingsV4.getInstance().getConfig_home() == null) {
            SettingsV4.getInstance().setConfig_home(def_home);
        }
        if (SettingsV4.getInstance().getConfig_camera() == null) {
            SettingsV4.getInstance().setConfig_camera(def_camera);
        }
        if (SettingsV4.getInstance().getConfig_webview() == null) {
            SettingsV4.getInstance().setConfig_webview(def_webview);
        }
        if(SettingsV4.getInstance().getConfig_webview_line_unity_ad() == null) {
            SettingsV4.getInstance().setConfig_webview_line_unity_ad(def_webview_linead_unityads);
        }
        if(SettingsV4.getInstance().getConfig_webview_ad_own_domains() == null) {
            SettingsV4.getInstance().setConfig_webview_ad_own_domains(def_webview_ad_own_domains);
        }
        if(SettingsV4.getInstance().getConfig_webview_ad_related_domains() == null) {
            SettingsV4.getInstance().setConfig_webview_ad_related_domains(def_webview_ad_related_domains);
        }
        if (SettingsV4.getInstance().getConfig_appExit() == null) {
            SettingsV4.getInstance().setConfig_appExit(def_appExit);
        }
        if (SettingsV4.getInstance().getConfig_ocr_camera() == null) {
            SettingsV4.getInstance().setConfig_ocr_camera(def_ocr_camera);
        }
        if (SettingsV4.getInstance().getConfig_ocr_result() == null) {
            SettingsV4.getInstance().setConfig_ocr_result(def_ocr_result);
        }
        if(SettingsV4.getInstance().getConfig_rakuten_rpg() == null) {
            SettingsV4.getInstance().setConfig_rakuten_rpg(def_rakuten_rpg);
        }
        if(SettingsV4.getInstance().getVideoRewardAdType() == null) {
            SettingsV4.getInstance().setVideoRewardAdType(def_video_reward02);
        }

        // The menu list is built only when no list has ever been stored. An empty list that was
        // stored earlier is not null, so it stays empty.
        if (SettingsV4.getInstance().getConfig_shop_func_menus() == null) {
            ArrayList<String[]> menus = new ArrayList<>();

            // One scratch row is reused on every pass; the clone at the add below keeps each
            // stored row separate.
            String[] menu = {null, null, null, null};

            for(int index = 0;index < def_count;index++) {
                String title = def_title[index];
                String url   = def_url[index];
                String type  = def_type[index];
                String lang  = def_lang[index];
                menu[0] = title;
                menu[1] = url;
                menu[2] = type;
                menu[3] = lang;
                // Without clone() every list entry would point to the same array, and all five
                // rows would read as the last row.
                menus.add(menu.clone());
            }
            SettingsV4.getInstance().setConfig_shop_func_menus(menus);
        }
        // For int settings, 0 means "never set". For example, a stored banner text value of 0
        // becomes 2 here.
        if(SettingsV4.getInstance().getConfig_rakuten_banner_text() == 0) {
            SettingsV4.getInstance().setConfig_rakuten_banner_text(def_key_rakuten_banner_text);
        }
        if(SettingsV4.getInstance().getConfig_rakuten_banner_button() == 0) {
            SettingsV4.getInstance().setConfig_rakuten_banner_button(def_key_rakuten_banner_button);
        }
        if(SettingsV4.getInstance().getConfig_rakuten_scan_mission_maxcount() == 0) {
            SettingsV4.getInstance().setConfig_rakuten_scan_mission_maxcount(def_rakuten_scan_mission_maxcount);
        }
        if(SettingsV4.getInstance().getConfig_invitation_mission_maxcount() == 0) {
            SettingsV4.getInstance().setConfig_invitation_mission_maxcount(def_invitation_mission_maxcount);
        }
        if(SettingsV4.getInstance().getMonotalk_budget() == null) {
            SettingsV4.getInstance().setMonotalk_budget(key_monotalk_budget);
        }
        if(SettingsV4.getInstance().getConfig_reviewpopup_maxcount() == 0) {
            SettingsV4.getInstance().setConfig_reviewpopup_maxcount(def_reviewpopup_maxcount);
        }
        // This is a boxed Long, so null, not 0, marks it as unset, unlike the int settings above.
        if(SettingsV4.getInstance().getPointmissionReviewpopupMaxcount() == null) {
            SettingsV4.getInstance().setPointmissionReviewpopupMaxcount(Long.valueOf(def_pointmission_reviewpopup_maxcount));
        }

        // The done flag is set even though this method fetched nothing; it only records that
        // defaults are in place.
        SettingsV4.getInstance().setRemoteConfigDone(true);
        // A failed save is only logged. The in-memory defaults stay set, but they are not
        // persisted until a later save succeeds.
        try {
            SettingsV4.getInstance().save();
        } catch (Exception e) {
            LogUtil.e("FirebaseUtil", e.toString());
        }
    }

    /**
     * Starts an asynchronous fetch and returns at once. All setting updates happen later in the
     * completion callback, on the activity's main thread, and only if the fetch succeeds. Callers
     * must not expect the new values to be in SettingsV4 right after this returns.
     */
    public static void getRemoteConfig(final Activity activity) {

        try {
            final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // With a 3600-second minimum interval, a repeat call within an hour is served from
            // cached remote values instead of a network fetch.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds((long) 3600)
                    .build();mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Keys missing from the server fall back to the values in
            // res/xml/remote_config_defaults. Keys missing from both yield the library's empty
            // string, 0 or false from the getters below.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // The listener is registered with the activity, so the Tasks API removes it when that
            // activity stops. If the activity stops first, the callback does not run and nothing
            // is copied or saved.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // isSuccessful is true even when activation found nothing new (the
                            // Boolean result is false), so the callback still copies the active
                            // values into the settings. On failure nothing is written, and earlier
                            // or default settings remain.
                            if (task.isSuccessful()) {

                                // Unlike setDefault, these values overwrite the stored ones
                                // unconditionally, so an empty remote string replaces a previously
                                // stored placement string.
                                String history = mFirebaseRemoteConfig.getString("android_key_history_ad");
                                String create = mFirebaseRemoteConfig.getString("android_key_create_ad");
                                String rawdata = mFirebaseRemoteConfig.getString("android_key_rawdata_ad");
                                String history_interval = mFirebaseRemoteConfig.getString("android_key_history_ad_interval");
                                String dec_result_wide = mFirebaseRemoteConfig.getString("android_key_dec_result_wide_ad");
                                String dec_result_jan = mFirebaseRemoteConfig.getString("android_key_dec_result_jan_ad");
                                String news = mFirebaseRemoteConfig.getString("android_key_news_ad");
                                String home = mFirebaseRemoteConfig.getString("android_key_home_ad");
                                String camera = mFirebaseRemoteConfig.getString("android_key_scan_ad");
                                String webview = mFirebaseRemoteConfig.getString("android_key_webview_ad");
                                String webview_line_unity_ad = mFirebaseRemoteConfig.getString("key_webview_line_unity_ad");
                                String webview_ad_own_domains = mFirebaseRemoteConfig.getString("webview_ad_own_domains");
                                String webview_ad_related_domains = mFirebaseRemoteConfig.getString("webview_ad_related_domains");
                                String appExit = mFirebaseRemoteConfig.getString("android_key_app_exit_ad");
                                String ocr_camera = mFirebaseRemoteConfig.getString("android_key_dec_ocr_camera_ad");
                                String ocr_result = mFirebaseRemoteConfig.getString("android_key_dec_ocr_result_ad");
                                String rakuten_rpg = mFirebaseRemoteConfig.getString("key_rakuten_rpg_ad");
                                // getLong returns 0 when a key is absent or not numeric, so the
                                // reload intervals can be stored as 0.
                                long config_linead_reload_interval = mFirebaseRemoteConfig.getLong("android_key_line_ad_reload_interval");
                                long config_pangle_reload_interval = mFirebaseRemoteConfig.getLong("key_webview_pangle_banner_reload_interval");

                                SettingsV4.getInstance().setConfig_history(history);
                                SettingsV4.getInstance().setConfig_history_interval(history_interval);
                                SettingsV4.getInstance().setConfig_qrmaker(create);
                                SettingsV4.getInstance().setConfig_read_data(rawdata);
                                SettingsV4.getInstance().setConfig_read_result_wide(dec_result_wide);
                                SettingsV4.getInstance().setConfig_read_result_jan(dec_result_jan);
                                SettingsV4.getInstance().setConfig_news(news);
                                SettingsV4.getInstance().setConfig_home(home);
                                SettingsV4.getInstance().setConfig_camera(camera);
                                SettingsV4.getInstance().setConfig_webview(webview);
                                SettingsV4.getInstance().setConfig_webview_line_unity_ad(webview_line_unity_ad);
                                SettingsV4.getInstance().setConfig_webview_ad_own_domains(webview_ad_own_domains);
                                SettingsV4.getInstance().setConfig_webview_ad_related_domains(webview_ad_related_domains);
                                SettingsV4.getInstance().setConfig_appExit(appExit);
                                SettingsV4.getInstance().setConfig_ocr_camera(ocr_camera);
                                SettingsV4.getInstance().setConfig_ocr_result(ocr_result);
                                SettingsV4.getInstance().setConfig_rakuten_rpg(rakuten_rpg);
                                SettingsV4.getInstance().setConfig_linead_reload_interval(config_linead_reload_interval);
                                SettingsV4.getInstance().setConfig_pangle_reload_interval(config_pangle_reload_interval);

                                // Boolean flags go straight into the settings; a missing key reads
                                // as false.
                                boolean show_banner = mFirebaseRemoteConfig.getBoolean("key_collapsible_banner_ad_flag");
                                SettingsV4.getInstance().setCollapsibleBannerAdFlag(show_banner);
                                boolean show_banner_for_fortune = mFirebaseRemoteConfig.getBoolean("key_collapsible_banner_fortune_ad_flag");
                                SettingsV4.getInstance().setCollapsibleBannerFortuneAdFlag(show_banner_for_fortune);
                                boolean show_banner_for_coderally = mFirebaseRemoteConfig.getBoolean("key_collapsible_banner_coderally_ad_flag");
                                SettingsV4.getInstance().setCollapsibleBannerStamprallyAdFlag(show_banner_for_coderally);
                                long key_interstitial_webviewback_percent = mFirebaseRemoteConfig.getLong("key_interstitial_webviewback_percent");
                                SettingsV4.getInstance().setWebviewInterstitialPercent(key_interstitial_webviewback_percent);
                                boolean key_admob_volume_flag = mFirebaseRemoteConfig.getBoolean("key_admob_volume_flag");
                                SettingsV4.getInstance().setAdmobVolumeFlag(key_admob_volume_flag);
                                String key_ad_video_type = mFirebaseRemoteConfig.getString("key_video_reward02_ad");
                                SettingsV4.getInstance().setVideoRewardAdType(key_ad_video_type);
                                String key_squeezeback_ads = mFirebaseRemoteConfig.getString("key_show_squeezebackad_type");
                                // The "show".equals(...) form is null-safe and case-sensitive:
                                // only the exact text show turns a feature on, and "Show", an
                                // empty string or any other value turns it off. The same rule
                                // applies to every show flag below.
                                SettingsV4.getInstance().setSqueezeBackAdShow("show".equals(key_squeezeback_ads));
                                String key_open_ads = mFirebaseRemoteConfig.getString("key_app_open_check");
                                SettingsV4.getInstance().setOpenadShow("show".equals(key_open_ads));
                                String key_open_ads_webview = mFirebaseRemoteConfig.getString("key_app_open_ad");
                                // This value is stored as raw text, not converted to a boolean
                                // like the two flags above it.
                                SettingsV4.getInstance().setOpenadWebviewbackFlag(key_open_ads_webview);

                                // shop menu func
                                ArrayList<String[]> menus = new ArrayList<>();
                                // As in setDefault, one scratch row is reused and cloned on each
                                // add.
                                String[] menu = {null, null, null, null};
                                // Starts at def_count (5) so that an unparsable count string
                                // leaves five rows to try.
                                int cnt = def_count;
                                try {
                                    // A Preinstall setting of 7 switches to the alternate
                                    // huawei_-prefixed key set; any other value, including the
                                    // default 0, uses the android_ keys. The same switch recurs
                                    // through the rest of the callback.
                                    int preinstall = ConfigUtil.getInt("Preinstall", 0);
                                    if (preinstall == 7) {
                                        // Only NumberFormatException is caught. An empty or
                                        // non-numeric count, for example "", leaves cnt at 5. A
                                        // parsed value of 0 or less yields an empty menu list.
                                        cnt = Integer.parseInt(mFirebaseRemoteConfig.getString("huawei_prd_search_count"));
                                    } else {
                                        cnt = Integer.parseInt(mFirebaseRemoteConfig.getString("android_prd_search_count"));
                                    }
                                } catch (NumberFormatException e) {
                                    // keep default count
                                }
                                // Rows are read by index from 0 upward. For example, cnt = 5 reads
                                // title_0 through title_4 and the matching url, type and lang
                                // keys.
                                for (int index = 0; index < cnt; index++) {

                                    // Preinstall is re-read on every pass, so every row uses the
                                    // same key set only while that setting stays unchanged during
                                    // the loop.
                                    int preinstall = ConfigUtil.getInt("Preinstall", 0);
                                    String title = null;
                                    String url = null;
                                    String type = null;
                                    String lang = null;
                                    if (preinstall == 7) {
                                        title = mFirebaseRemoteConfig.getString("huawei_prd_search_title_" + index);
                                        url = mFirebaseRemoteConfig.getString("huawei_prd_search_url_" + index);
                                        type = mFirebaseRemoteConfig.getString("huawei_prd_search_type_" + index);
                                        lang = mFirebaseRemoteConfig.getString("huawei_prd_search_lang_" + index);
                                    } else {
                                        title = mFirebaseRemoteConfig.getString("android_prd_search_title_" + index);
                                        url = mFirebaseRemoteConfig.getString("android_prd_search_url_" + index);
                                        type = mFirebaseRemoteConfig.getString("android_prd_search_type_" + index);
                                        lang = mFirebaseRemoteConfig.getString("android_prd_search_lang_" + index);
                                    }
                                    // The loop stops at the first row with any blank field, and
                                    // later rows are dropped even if present. For example, with
                                    // cnt = 5 and an empty url_2, only rows 0 and 1 are kept.
                                    if (title == null || url == null || type == null || lang == null ||
                                            title.length() == 0 || url.length() == 0 || type.length() == 0 || lang.length() == 0) {
                                        break;
                                    }
                                    menu[0] = title;
                                    menu[1] = url;
                                    menu[2] = type;
                                    menu[3] = lang;
                                    // clone() is needed because menu is overwritten on the next
                                    // pass.
                                    menus.add(menu.clone());
                                }
                                // The whole list is replaced, so an empty remote row 0 clears
                                // every menu entry, including any earlier defaults.
                                SettingsV4.getInstance().setConfig_shop_func_menus(menus);

                                int preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_show_monotalk_type = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_show_monotalk_type") :
                                        mFirebaseRemoteConfig.getString("android_key_show_monotalk_type");
                                // Stored as a boolean: true only for the exact text show from the
                                // selected key set.
                                SettingsV4.getInstance().setConfig_monotalk_view("show".equals(key_show_monotalk_type));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_show_zigenchat_type = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_show_zigenchat_type") :
                                        mFirebaseRemoteConfig.getString("android_key_show_zigenchat_type");
                                SettingsV4.getInstance().setConfig_zigenchat_view("show".equals(key_show_zigenchat_type));
                                String key_show_wellfy_type = mFirebaseRemoteConfig.getString("key_show_wellfy_type");
                                SettingsV4.getInstance().setWellfyShow("show".equals(key_show_wellfy_type));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_eula_rev = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_eula_rev") :
                                        mFirebaseRemoteConfig.getString("android_key_eula_rev");
                                // The old revision must be read before it is overwritten on the
                                // next line; otherwise the comparison below would always see equal
                                // values.
                                String current_eula_rev = SettingsV4.getInstance().getEula_revision();
                                // The remote revision string is stored as is, even when it is
                                // blank or not numeric.
                                SettingsV4.getInstance().setEula_revision(key_eula_rev);
                                int local;
                                // remote starts at 0 so that it stays 0 if its own parse throws.
                                // local is then set to 0 in the catch, 0 < 0 is false, and
                                // agreement is kept.
                                int remote = 0;
                                try {
                                    remote = Integer.parseInt(key_eula_rev);
                                    // If only the stored revision is missing or non-numeric (for
                                    // example null on first run), local becomes 0 and any positive
                                    // remote revision clears agreement.
                                    local = Integer.parseInt(current_eula_rev);
                                }catch (Exception e) {
                                    LogUtil.e("FirebaseUtil", e.toString());
                                    local = 0;
                                }
                                // a newer EULA revision requires agreeing again
                                if(local < remote) {
                                    // Example: stored "3" and remote "4" give 3 < 4, so agreement
                                    // is reset. Stored "4" and remote "4" leave it unchanged, as
                                    // does a remote revision older than the stored one.
                                    SettingsV4.getInstance().setAgree(false);
                                }

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_show_rakuten = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_rakuten") :
                                        mFirebaseRemoteConfig.getString("android_key_rakuten");
                                SettingsV4.getInstance().setConfig_show_rakuten("show".equals(key_show_rakuten));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_rakuten_banner_text = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_rakuten_banner_text") :
                                        mFirebaseRemoteConfig.getString("android_key_rakuten_banner_text");
                                // A blank value falls back to the default (2) as text, so the
                                // parse below reads "2" instead of "".
                                if (key_rakuten_banner_text == null || "".equals(key_rakuten_banner_text)) {
                                    key_rakuten_banner_text = String.valueOf(def_key_rakuten_banner_text);
                                }
                                // Integer.parseInt runs outside any local try here; a non-numeric
                                // remote value throws into the callback rather than into the catch
                                // around fetchAndActivate.
                                SettingsV4.getInstance().setConfig_rakuten_banner_text(Integer.parseInt(key_rakuten_banner_text));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_rakuten_banner_button = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_rakuten_banner_button") :
                                        mFirebaseRemoteConfig.getString("android_key_rakuten_banner_button");
                                // Same blank-to-default rule as the text setting, with 5 as the
                                // fallback.
                                if (key_rakuten_banner_button == null || "".equals(key_rakuten_banner_button)) {
                                    key_rakuten_banner_button = String.valueOf(def_key_rakuten_banner_button);
                                }
                                SettingsV4.getInstance().setConfig_rakuten_banner_button(Integer.parseInt(key_rakuten_banner_button));

                                // The remote value arrives as a long and is passed straight to the
                                // setter; a missing key stores 0. setDefault would later treat
                                // that 0 as unset and restore 2.
                                long key_scan_mission_maxcount = mFirebaseRemoteConfig.getLong("key_scan_mission_maxcount");
                                SettingsV4.getInstance().setConfig_rakuten_scan_mission_maxcount(key_scan_mission_maxcount);
                                long key_invitation_mission_maxcount = mFirebaseRemoteConfig.getLong("key_invitation_mission_maxcount");
                                SettingsV4.getInstance().setConfig_invitation_mission_maxcount(key_invitation_mission_maxcount);

                                String key_show_rakuten_rpg = mFirebaseRemoteConfig.getString("key_show_rakuten_rpg01_type");
                                SettingsV4.getInstance().setRakutenRpgShow("show".equals(key_show_rakuten_rpg));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_show_congestion_map = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_show_congestion_map_type") :
                                        mFirebaseRemoteConfig.getString("android_key_show_congestion_map_type");
                                SettingsV4.getInstance().setCongestionMapShow("show".equals(key_show_congestion_map));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                // This count comes from getLong, so a missing key stores 0 instead
                                // of keeping an earlier value.
                                long key_show_help_congestion_count = (preinstall == 7) ? mFirebaseRemoteConfig.getLong("huawei_key_show_help_congestion_map_count") :
                                        mFirebaseRemoteConfig.getLong("android_key_show_help_congestion_map_count");
                                SettingsV4.getInstance().setCongestionMapCountMax( key_show_help_congestion_count);

                                String key_show_sompark = mFirebaseRemoteConfig.getString("key_show_sompopark_type");
                                SettingsV4.getInstance().setSompoparkCampaignShow("show".equals(key_show_sompark));
                                String key_show_sompark_pickup = mFirebaseRemoteConfig.getString("key_show_sompopark_pickup_type");
                                SettingsV4.getInstance().setSompoparkCampaignPickupShow("show".equals(key_show_sompark_pickup));

                                String key_show_fortune = mFirebaseRemoteConfig.getString("key_show_fortune_type");
                                SettingsV4.getInstance().setFortuneShow("show".equals(key_show_fortune));

                                String key_show_enquete_type = mFirebaseRemoteConfig.getString("key_show_enquete_type");
                                SettingsV4.getInstance().setEnqueteShow("show".equals(key_show_enquete_type));

                                String key_show_trend_type = mFirebaseRemoteConfig.getString("key_show_trend_type");
                                SettingsV4.getInstance().setTrendShow("show".equals(key_show_trend_type));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_show_coderally_type = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_show_coderally_type") :
                                        mFirebaseRemoteConfig.getString("android_key_show_coderally_type");
                                SettingsV4.getInstance().setStamprallyShow("show".equals(key_show_coderally_type));

                                // Boolean read of the double-type flag; a missing key reads as
                                // false.
                                boolean show_coderally_doubletype = mFirebaseRemoteConfig.getBoolean("key_coderally_double_type");
                                SettingsV4.getInstance().setStamprallyDoubleType(show_coderally_doubletype);

                                String key_show_coderally_url = mFirebaseRemoteConfig.getString("key_coderally_double_url");
                                SettingsV4.getInstance().setStamprallyDoubleUrl(key_show_coderally_url);

                                // Layout selector stored as a long without validation; 0 when the
                                // key is missing.
                                long key_coderally_layout = mFirebaseRemoteConfig.getLong("key_coderally_layout");
                                SettingsV4.getInstance().setStamprallyLayout(key_coderally_layout);

                                String key_show_dlappli_type = mFirebaseRemoteConfig.getString("key_show_dlappli01_type");
                                SettingsV4.getInstance().setDLAppliShow("show".equals(key_show_dlappli_type));

                                String key_show_pointmission_type = mFirebaseRemoteConfig.getString("key_show_pointmission_type");
                                SettingsV4.getInstance().setPointMissionShow("show".equals(key_show_pointmission_type));

                                String key_show_pointconsume_type = mFirebaseRemoteConfig.getString("key_show_pointconsume_type");
                                SettingsV4.getInstance().setPointConsumeShow("show".equals(key_show_pointconsume_type));

                                long key_pointmission_popup_time_interval = mFirebaseRemoteConfig.getLong("key_membershipcampaign_popup_interval");
                                SettingsV4.getInstance().setPointMissionGuideInterval(key_pointmission_popup_time_interval);

                                String key_show_gmoresearch_type = mFirebaseRemoteConfig.getString("key_show_gmoresearch_type");
                                SettingsV4.getInstance().setGMOResearchShow("show".equals(key_show_gmoresearch_type));

                                String key_show_otokuinfo_type = mFirebaseRemoteConfig.getString("key_show_otokuinfo_type");
                                SettingsV4.getInstance().setOtokuInfoShow("show".equals(key_show_otokuinfo_type));

                                String key_show_playtime_type = mFirebaseRemoteConfig.getString("key_show_playtime_type");
                                SettingsV4.getInstance().setPlayTimeShow("show".equals(key_show_playtime_type));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                // The non-alternate key name differs in form from the other
                                // android_ keys, so both names must be kept in step with the
                                // server configuration. A missing key stores an empty string,
                                // which is not null, so setDefault will not restore "over".
                                String key_monotalk_budget = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_monotalk_budget") :
                                        mFirebaseRemoteConfig.getString("android_key_4_7_21_later_monotalk_budget");
                                SettingsV4.getInstance().setMonotalk_budget(key_monotalk_budget);

                                String key_show_monotalk_jandb_type = mFirebaseRemoteConfig.getString("key_show_monotalk_jandb_type");
                                SettingsV4.getInstance().setMonotalkJandbShow("show".equals(key_show_monotalk_jandb_type));

                                String key_show_allergen_check_type = mFirebaseRemoteConfig.getString("key_show_allergen_check_type");
                                SettingsV4.getInstance().setAllergenCheckShow("show".equals(key_show_allergen_check_type));

                                preinstall = ConfigUtil.getInt("Preinstall", 0);
                                String key_reviewpopup_maxcount = (preinstall == 7) ? mFirebaseRemoteConfig.getString("huawei_key_reviewpopup_maxcount") :
                                        mFirebaseRemoteConfig.getString("android_key_reviewpopup_maxcount");
                                // Unlike the rakuten banner settings, a blank value here keeps the
                                // stored max count instead of writing a default. A non-numeric
                                // value still throws from parseInt.
                                if(key_reviewpopup_maxcount != null && !key_reviewpopup_maxcount.equals("")) {
                                    SettingsV4.getInstance().setConfig_reviewpopup_maxcount(Integer.parseInt(key_reviewpopup_maxcount));
                                }

                                // getLong returns a primitive that is boxed here, so the stored
                                // Long is never null after a successful fetch, and setDefault's
                                // null check will not replace it.
                                Long numreference = mFirebaseRemoteConfig.getLong("key_pointmission_reviewpopup_maxcount");
                                SettingsV4.getInstance().setPointmissionReviewpopupMaxcount(numreference);

                                // One save covers every setter above. If it fails, the in-memory
                                // values stay updated but are lost on restart.
                                try {
                                    SettingsV4.getInstance().save();
                                } catch (Exception e) {
                                    LogUtil.e("FirebaseUtil", e.toString());
                                }

                                // admob volume control
                                MyApplication.getMyApplication().setupAdmobVolume();
                            }
                        }
                    });
        }catch (Exception e) {
            // Catches only exceptions thrown while the fetch is being set up. The callback runs
            // later, so exceptions thrown inside it are not caught here.
            LogUtil.e("FirebaseUtil", e.toString());
        }
    }

    /**
     * FCM の FirebaseInstanceId (取得できなければ null)
     */
    public static FirebaseInstanceId getFirebaseInstanceId(Context context) {
        // Returns the shared FirebaseInstanceId. getInstance throws when the default Firebase app
        // is not initialized, and this method turns that into a logged null, so callers must check
        // for null.
        try {
            return FirebaseInstanceId.getInstance();
        } catch (Exception e) {
            LogUtil.out(e);
            return null;
        }
    }
}
