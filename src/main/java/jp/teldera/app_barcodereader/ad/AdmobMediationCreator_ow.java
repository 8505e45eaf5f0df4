/*
 * Creates a mediated AdMob inline adaptive banner for a fixed unit ID, whose height limit comes
 * from the large_ad_height dimension; the size is computed first, then handed to createAdmobBanner
 * along with the product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_ow extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        AdmobMediationProduct adProduct = new AdmobMediationProduct();

        // getDimensionPixelSize turns the dimension into whole pixels for the current display
        // density, so the same resource gives a larger number on denser screens.
        int height = context.getResources().getDimensionPixelSize(R.dimen.large_ad_height);
        AdSize adSize = getInlineAdaptiveBannerAdSize(context, 0, height);
        createAdmobBanner(context, adProduct, adEventListener, UNITID_BANNER, adSize);

        return adProduct;
    }
}
