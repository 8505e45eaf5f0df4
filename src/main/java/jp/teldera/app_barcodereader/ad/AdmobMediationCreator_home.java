/*
 * Creates an anchored adaptive AdMob banner product across the full display width with this
 * class's own unit id, and returns it whether or not a view was attached.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_home extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000023";

    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        AdmobMediationProduct product = new AdmobMediationProduct();
        AdSize adSize = getAnchoredAdaptiveBannerAdSize(context, 0);

        createAdmobBanner(context, product, listener, UNITID_BANNER, adSize);
        return product;
    }
}
