/*
 * Creates an inline adaptive AdMob banner for a fixed unit ID whose height limit is the
 * rectangle_ad_height dimension in pixels, with width 0 passed to the size helper, and returns the
 * product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_videorewardResult extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, getInlineAdaptiveBannerAdSize(context, 0, context.getResources().getDimensionPixelSize(R.dimen.rectangle_ad_height)));
        return adProduct;
    }
}
