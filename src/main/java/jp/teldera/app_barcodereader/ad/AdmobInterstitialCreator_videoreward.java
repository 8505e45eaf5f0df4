/*
 * Returns an interstitial video ad product bound to a fixed unit ID, configured through the
 * inherited createAdmobInterstitial using the given activity and event listener.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class AdmobInterstitialCreator_videoreward extends AdmobInterstitialCreator {
    private static final String UNITID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public VideoAdProduct create(Activity activity, VideoAdEventListener adEventListener) {
        AdmobInterstitialProduct adProduct = new AdmobInterstitialProduct();
        createAdmobInterstitial(activity, adProduct, adEventListener, UNITID_INTERSTITIAL);
        return adProduct;
    }
}
