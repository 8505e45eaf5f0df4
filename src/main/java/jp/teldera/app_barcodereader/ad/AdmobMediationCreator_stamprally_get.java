/*
 * Creates an anchored adaptive AdMob banner for a fixed unit ID, using the listarea_width
 * dimension in pixels as the width passed to getAnchoredAdaptiveBannerAdSize, and returns the
 * product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_stamprally_get extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();
        int width = context.getResources().getDimensionPixelSize(R.dimen.listarea_width);
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, getAnchoredAdaptiveBannerAdSize(context, width));
        return adProduct;
    }
}
