/*
 * Builds a mediated AdMob inline adaptive banner whose height limit is the large_ad_height
 * dimension in pixels, and also records that height on the product before the banner is created.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_rpg extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        int height = context.getResources().getDimensionPixelSize(R.dimen.large_ad_height);
        AdSize adSize = getInlineAdaptiveBannerAdSize(context, 0, height);
        // Stores the same pixel height that the ad size was computed from, so the product carries
        // the height its area should be given.
        adProduct.setIntoHeight(height);
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, adSize);
        return adProduct;
    }
}
