/*
 * Builds a fresh AdmobInterstitialProduct, hands it to createAdmobInterstitial with this class's
 * production unit id, and returns it while the load result is still pending.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

/**
 * AdMobインタースティシャル広告 生成クラス
 */
public class AdmobInterstitialCreator_otoku_back extends AdmobInterstitialCreator {
    private static final String UNITID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    @Override
    public VideoAdProduct create(Activity activity, VideoAdEventListener listener) {
        AdmobInterstitialProduct admobInterstitialProduct = new AdmobInterstitialProduct();
        this.createAdmobInterstitial(activity, admobInterstitialProduct, listener, UNITID_INTERSTITIAL);
        return admobInterstitialProduct;
    }
}
