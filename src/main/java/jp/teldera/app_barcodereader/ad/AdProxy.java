/*
 * Factory methods that hand each screen its AdCreator. Every factory first reads MyApplication's
 * adCrash flag and returns AdmobMediationCreator_empty when it is set; otherwise it returns a
 * creator class for that screen, mostly AdmobMediationCreator_ ones. The webview and rakuten rpg
 * factories instead pick a network from a weighted SettingsV4 config through
 * AdCreator.getDistributeFormat, and their format helpers can exclude the network of an ad already
 * shown so a rebuild draws from the other candidates. Each call builds a new creator; nothing is
 * cached.
 */
package jp.teldera.app_barcodereader.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告プロキシ
 * 各画面に必要な広告のcreatorを返す
 * 広告メディエーション設定
 */
public class AdProxy {
    /**
     * The flag is read on every call, so a change takes effect for the next creator requested, not
     * for creators already handed out.
     */
    public static AdCreator adCreator_general() {
        // getMyApplication() must return the running application; every factory dereferences it
        // without a null check.
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_general();
        }
    }
    public static AdCreator adCreator_camera() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_camera();
        }
    }
    public static AdCreator adCreator_qrmaker() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_qrmaker();
        }
    }
    public static AdCreator adCreator_readResult() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_readResult();
        }
    }
    public static AdCreator adCreator_readResultJanQr() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_readResultJanQr();
        }
    }
    public static AdCreator adCreator_readResultData() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_readResultData();
        }
    }
    /**
     * A caller may pass a format already chosen, e.g. the result of
     * getWebviewFormat(currentProduct) when rebuilding; null triggers a fresh weighted pick.
     */
    public static AdCreator adCreator_webView(String webViewFormat) {
        // The adCrash check comes first, so no format is drawn and SettingsV4 is not read while it
        // is set.
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            // Only null is replaced; an empty string is kept and, not matching unityads_banner,
            // yields the LINE creator.
            if (webViewFormat == null) {
                webViewFormat = getWebviewFormat(null);
            }
            // Only an exact, case-sensitive unityads_banner selects LevelPlayAdCreator_webview;
            // line_ad or any other string leads to LineAdCreator_webView.
            if (AdProduct.FORMAT_BANNER_UNITYADS.equals(webViewFormat)) {
                return new LevelPlayAdCreator_webview();
            }
            else {
                return new LineAdCreator_webView();
            }
        }
    }
    /**
     * Always draws a new format from config.
     */
    public static AdCreator adCreator_webView() {
        return adCreator_webView(null);
    }
    public static String getWebviewFormat(AdProduct adProduct) {
        // Both candidates are lowercase, matching the lowercased config keys that
        // getDistributeFormat compares against.
        String[] formats = {AdProduct.FORMAT_LINEAD, AdProduct.FORMAT_BANNER_UNITYADS};
        // Returned when the config is null or empty or gives no candidate a positive weight.
        String defaultFormat = AdProduct.FORMAT_LINEAD;
        if (adProduct != null) {
            String format = null;
            // AdMob and unlisted networks, Rakuten included, exclude nothing, so both formats stay
            // candidates.
            switch (adProduct.getAdNetwork()) {
                case AdProduct.ADNET_ADMOB:
                    format = null;
                    break;
                case AdProduct.ADNET_LINEAD:
                    format = AdProduct.FORMAT_LINEAD;
                    break;
                case AdProduct.ADNET_UNITYADS:
                    format = AdProduct.FORMAT_BANNER_UNITYADS;
                    break;
                default:
                    format = null;
                    break;
            }

            // Example: a LINE product leaves only unityads_banner; with config
            // "line_ad=1&unityads_banner=2" the result is unityads_banner, but a config that gives
            // unityads_banner no positive weight falls back to the default line_ad, the excluded
            // format.
            if (format != null) {
                // The copy is needed because Arrays.asList returns a fixed-size list whose remove
                // throws UnsupportedOperationException; remove(Object) drops the matching string.
                List formatList = new ArrayList<>(Arrays.asList(formats));
                formatList.remove(format);
                // The cast is needed because toArray on a raw List returns Object[] at compile
                // time.
                formats = (String[]) formatList.toArray(new String[0]);
            }
        }
        // Fetched from SettingsV4 on each call, so every pick uses the current setting.
        String configWebViewLineUnityAd = SettingsV4.getInstance().getConfig_webview_line_unity_ad();
        return AdCreator.getDistributeFormat(configWebViewLineUnityAd, defaultFormat, formats);
    }

    public static AdCreator adCreator_AppExit() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_appExit();
        }
    }
    public static AdCreator adCreator_history_anchored() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_history_anchored();
        }
    }
    public static AdCreator adCreator_news() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_news();
        }
    }
    public static AdCreator adCreator_home() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_home();
        }
    }
    public static AdCreator adCreator_confirm() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_confirm();
        }
    }
    /**
     * A null or empty unitId gets the same creator as the adCrash case; otherwise the creator is
     * given the id and whatever setUnitId returns is handed back.
     */
    public static AdCreator adCreator_banner(String unitId) {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else if (unitId == null || unitId.isEmpty()) {
            return new AdmobMediationCreator_empty();
        }
        else {
            AdmobMediationCreator_banner creator = new AdmobMediationCreator_banner();
            return creator.setUnitId(unitId);
        }
    }
    public static AdCreator adCreator_eanMenu() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_eanMenu();
        }
    }
    public static AdCreator adCreator_eanResult() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_eanResult();
        }
    }
    public static AdCreator adCreator_eanHistory() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_eanHistory();
        }
    }
    public static AdCreator adCreator_eanReminder() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_eanReminder();
        }
    }
    public static AdCreator adCreator_ocrCamera() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_ocrCamera();
        }
    }
    public static AdCreator adCreator_ocrResult() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_ocrResult();
        }
    }
    public static AdCreator adCreator_loupe() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_loupe();
        }
    }
    public static AdCreator adCreator_aftercomment() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_aftercomment();
        }
    }
    public static AdCreator adCreator_jumppage() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_jumppage();
        }
    }
    public static AdCreator adCreator_iccardRead() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_iccardRead();
        }
    }
    public static AdCreator adCreator_iccardResult() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_iccardResult();
        }
    }
    public static AdCreator adCreator_memopad() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_memopad();
        }
    }
    public static AdCreator adCreator_rakuten() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_rakuten();
        }
    }
    public static AdCreator adCreator_stamprally() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_stamprally();
        }
    }
    public static AdCreator adCreator_stamprallyReminder() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_stamprallyReminder();
        }
    }
    public static AdCreator adCreator_qrcard() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_qrcard();
        }
    }
    public static AdCreator adCreator_congestionMap() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            // Returns LineAdCreator_congestionMap rather than an AdmobMediationCreator_ class.
            return new LineAdCreator_congestionMap();
        }
    }
    public static AdCreator adCreator_writecomment() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_writecomment();
        }
    }
    public static AdCreator adCreator_webview_own() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_webView_own();
        }
    }
    public static AdCreator adCreator_webview_related() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_webView_related();
        }
    }
    public static AdCreator adCreator_otoku() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_otoku();
        }
    }
    public static AdCreator adCreator_readResultSolvvy() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_readResultSolvvy();
        }
    }
    public static AdCreator adCreator_scanmission() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_scanmission();
        }
    }
    public static AdCreator adCreator_fortune() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_fortune();
        }
    }
    public static AdCreator adCreator_iconbook() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_iconbook();
        }
    }
    public static AdCreator adCreator_enquete1() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_enquete1();
        }
    }
    public static AdCreator adCreator_enquete2() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_enquete2();
        }
    }
    public static AdCreator adCreator_stamprallyResult() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_stamprallyResult();
        }
    }
    public static AdCreator adCreator_allergenCheck() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_allergenCheck();
        }
    }
    public static AdCreator adCreator_continuous() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_continuous();
        }
    }
    public static AdCreator adCreator_dlappli() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_dlappli();
        }
    }
    public static AdCreator adCreator_pointmission() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_pointmission();
        }
    }
    public static AdCreator adCreator_pointconsume() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_pointconsume();
        }
    }
    public static AdCreator adCreator_gmoresearch() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_gmoresearch();
        }
    }
    public static AdCreator adCreator_sns() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_sns();
        }
    }
    public static AdCreator adCreator_snsinstagram() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_snsinstagram();
        }
    }
    public static AdCreator adCreator_wellfyx() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_wellfyx();
        }
    }
    public static AdCreator adCreator_wellfyinstagram() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_wellfyinstagram();
        }
    }
    public static AdCreator adCreator_videoreward01() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_videoreward01();
        }
    }

    public static AdCreator adCreator_pushon() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_pushon();
        }
    }
    public static AdCreator adCreator_membershipcampaign() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_membershipcampaign();
        }
    }
    public static AdCreator adCreator_coupon() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            // Shares AdmobMediationCreator_general with adCreator_general instead of a class of
            // its own.
            return new AdmobMediationCreator_general();
        }
    }
    public static AdCreator adCreator_invitation() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_invitation();
        }
    }
    public static AdCreator adCreator_stamprallymission() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_stamprallymission();
        }
    }
    public static AdCreator adCreator_stamprally_get() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_stamprally_get();
        }
    }
    public static AdCreator adCreator_videorewardConfirm() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_videorewardConfirm();
        }
    }
    public static AdCreator adCreator_videorewardResult() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_videorewardResult();
        }
    }
    public static AdCreator adCreator_monotalk_jandb1() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_monotalk_jandb1();
        }
    }
    public static AdCreator adCreator_monotalk_jandb2() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_monotalk_jandb2();
        }
    }
    /**
     * A null format is chosen by the weighted config: rakuten_banner selects the Rakuten creator,
     * any other value AdMob.
     */
    public static AdCreator adCreator_rakutenRpg(String format) {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            // getRakutenRpgFormat(null) keeps both candidates and never returns null.
            if (format == null) {
                format = getRakutenRpgFormat(null);
            }
            if (AdProduct.FORMAT_BANNER_RAKUTEN.equals(format)) {
                return new RakutenAdCreator_rpg();
            }
            else {
                return new AdmobMediationCreator_rpg();
            }
        }
    }
    /**
     * Draws a new format from config on every call.
     */
    public static AdCreator adCreator_rakutenRpg() {
        return adCreator_rakutenRpg(null);
    }
    /**
     * Picks the rpg format from the config. If adProduct is given, the format of its network is
     * excluded, and null is returned when no other format is left.
     */
    public static String getRakutenRpgFormat(AdProduct adProduct) {
        // Order matters: index 0 becomes the fallback, so with no product given it is
        // admob_banner.
        List<String> formats = new ArrayList<>(Arrays.asList(AdProduct.FORMAT_BANNER_ADMOB, AdProduct.FORMAT_BANNER_RAKUTEN));
        if (adProduct != null) {
            // Every network other than Rakuten, LINE and Unity included, counts as AdMob and
            // removes admob_banner; exactly one candidate is left after removal.
            formats.remove(adProduct.getAdNetwork() == AdProduct.ADNET_RAKUTEN ? AdProduct.FORMAT_BANNER_RAKUTEN : AdProduct.FORMAT_BANNER_ADMOB);
        }
        // A separate SettingsV4 entry from the webview weights, so the two draws are independent.
        String configRakutenRpg = SettingsV4.getInstance().getConfig_rakuten_rpg();
        // The fallback is the first remaining candidate, so the result is never null: excluding
        // rakuten_banner falls back to admob_banner and excluding admob_banner to rakuten_banner,
        // and a config that weights only the excluded format returns that fallback.
        return AdCreator.getDistributeFormat(configRakutenRpg, formats.get(0), formats.toArray(new String[0]));
    }
    public static AdCreator adCreator_pointaction() {
        if (MyApplication.getMyApplication().adCrash) {
            return new AdmobMediationCreator_empty();
        }
        else {
            return new AdmobMediationCreator_pointaction();
        }
    }
}
