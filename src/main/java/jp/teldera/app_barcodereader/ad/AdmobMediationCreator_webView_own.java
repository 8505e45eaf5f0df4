/*
 * Builds an inline adaptive AdMob banner product for a WebView page. The width argument is 0 and
 * the height comes from webview_ad_height, and the result is set up by the shared base-class
 * helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_webView_own extends AdmobMediationCreator {
    /*
     * AdUnitID定義
     */
    private static final String UNITID_BANNER = "YOUR_AD_UNIT_ID_WEBVIEW_OWN";     // バナー 単体


    @Override
    public AdProduct create(Context context, AdEventListener listener, String keyword) {
        AdmobMediationProduct ad = new AdmobMediationProduct();
        Resources res = context.getResources();
        // The height is the webview_ad_height dimension converted to whole pixels. The rakuten and
        // webView_related creators use the same resource, so editing it changes all three banners.
        AdSize adSize = getInlineAdaptiveBannerAdSize(    // バナー。インライン適応型・固定長
                context,
                0,
                res.getDimensionPixelSize(R.dimen.webview_ad_height));
        String unitID = UNITID_BANNER;

        /*
         * 共通：ADMOB
         */
        createAdmobBanner(context, ad, listener, unitID, adSize);
        // Returns the same object given to createAdmobBanner.
        return ad;
    }

}
