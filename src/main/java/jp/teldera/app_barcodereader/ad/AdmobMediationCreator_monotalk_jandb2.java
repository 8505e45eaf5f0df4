/*
 * Creates an inline adaptive AdMob banner product for its own unit ID, capping the ad height at
 * the monotalk_jandb_ad_height dimension, read in pixels, and passing width 0 to the size helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_monotalk_jandb2 extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, getInlineAdaptiveBannerAdSize(context, 0, context.getResources().getDimensionPixelSize(R.dimen.monotalk_jandb_ad_height)));
        return adProduct;
    }
}
