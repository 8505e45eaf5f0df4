/*
 * Creates an inline adaptive AdMob banner product for its own unit ID, with the height limit taken
 * in pixels from the videoreward_ad_height dimension and width 0 passed to the size helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_videorewardConfirm extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, getInlineAdaptiveBannerAdSize(context, 0, context.getResources().getDimensionPixelSize(R.dimen.videoreward_ad_height)));
        return adProduct;
    }
}
