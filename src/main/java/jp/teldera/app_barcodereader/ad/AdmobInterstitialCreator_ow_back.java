/*
 * Creates an interstitial video ad product for its own fixed unit ID: a new
 * AdmobInterstitialProduct is set up by the inherited createAdmobInterstitial with the caller's
 * listener and then returned.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class AdmobInterstitialCreator_ow_back extends AdmobInterstitialCreator {
    private static final String UNITID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public VideoAdProduct create(Activity activity, VideoAdEventListener adEventListener) {
        AdmobInterstitialProduct adProduct = new AdmobInterstitialProduct();
        createAdmobInterstitial(activity, adProduct, adEventListener, UNITID_INTERSTITIAL);
        return adProduct;
    }
}
