/*
 * Builds an interstitial video ad product for one fixed AdMob unit ID by passing a new
 * AdmobInterstitialProduct and the listener to the inherited createAdmobInterstitial, then
 * returning that product.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class AdmobInterstitialCreator_fortune_back extends AdmobInterstitialCreator {
    private static final String UNITID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public VideoAdProduct create(Activity activity, VideoAdEventListener adEventListener) {
        AdmobInterstitialProduct adProduct = new AdmobInterstitialProduct();
        createAdmobInterstitial(activity, adProduct, adEventListener, UNITID_INTERSTITIAL);
        return adProduct;
    }
}
