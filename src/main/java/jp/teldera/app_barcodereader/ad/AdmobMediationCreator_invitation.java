/*
 * Builds a mediated AdMob banner for one fixed unit ID, sized as an anchored adaptive banner from
 * getAnchoredAdaptiveBannerAdSize with a width argument of 0, and returns the new product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class AdmobMediationCreator_invitation extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, getAnchoredAdaptiveBannerAdSize(context, 0));
        return adProduct;
    }
}
