/*
 * Creates the interstitial product for the pointcosume spot. Each create call makes a fresh
 * AdmobInterstitialProduct and passes it, with the listener and this class's unit id, to the
 * inherited createAdmobInterstitial. It then returns the product.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class AdmobInterstitialCreator_pointcosume extends AdmobInterstitialCreator {
    private static final String UNITID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000001";

    @Override
    public VideoAdProduct create(Activity activity, VideoAdEventListener listener){
        AdmobInterstitialProduct product = new AdmobInterstitialProduct();
        createAdmobInterstitial(activity, product, listener, UNITID_INTERSTITIAL);
        return product;
    }

}
