/*
 * Builds a mediated AdMob inline adaptive banner for a fixed unit ID; its maximum height is the
 * monotalk_jandb_ad_height dimension resource, which getDimensionPixelSize converts to whole
 * pixels for the current screen density.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_monotalk_jandb1 extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, getInlineAdaptiveBannerAdSize(context, 0, context.getResources().getDimensionPixelSize(R.dimen.monotalk_jandb_ad_height)));
        return adProduct;
    }
}
