/*
 * Loads an AdMob interstitial into an AdmobInterstitialProduct for subclasses that supply only a
 * production unit id. Loading is asynchronous: the product is reset here and returned by the
 * subclass at once, and the load callbacks later store the loaded ad or set the error flag and
 * report through the VideoAdEventListener. A dismissed or failed show clears the stored ad, so
 * each loaded ad is shown once at most.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * AdMobインタースティシャル広告 abstractクラス
 */
public abstract class AdmobInterstitialCreator extends VideoAdCreator {
    /**
     * Used in place of the subclass's unit whenever ConnectConfig.isProductuon() is false.
     */
    private static final String UNITID_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";

    protected void createAdmobInterstitial(Activity activity, AdmobInterstitialProduct admobInterstitialProduct, VideoAdEventListener listener, String unitId_production) {
        // With the delete-ad setting on, nothing loads and no listener callback fires, unlike the
        // refusal path at the end.
        if (SettingsV4.getInstance().getDeleteAdFlag()) return;

        // When AdMob may not request ads, control skips to the final onFailedToReceiveAd call.
        if (MyApplication.getMyApplication().canAdmobRequestAds()) {
            final AdmobInterstitialProduct product = admobInterstitialProduct;
            final VideoAdEventListener eventListener = listener;
            String unitId = null;
            if (!ConnectConfig.isProductuon()) {
                unitId = UNITID_INTERSTITIAL_TEST;
            } else {
                unitId = unitId_production;
            }

            // Cleared before the request so a reused product reports neither a stale ad nor a
            // stale error while the new load is pending.
            product.setError(false);
            product.setInterstitialAd(null);
            AdRequest adRequest =  new AdRequest.Builder().build();
            InterstitialAd.load(activity, unitId, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            LogUtil.s("InterstitialAd#onAdLoaded");
                            try {
                                // The content callback is attached before the ad is stored and
                                // onReceiveAd fires, so a show started from that callback is
                                // already tracked.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        LogUtil.s("InterstitialAd#onAdShowedFullScreenContent");
                                    }
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        LogUtil.s("InterstitialAd#onAdDismissedFullScreenContent");
                                        // An InterstitialAd can be shown only once, so it is
                                        // dropped before onVideoEnd reaches the listener.
                                        product.setInterstitialAd(null);
                                        if (eventListener != null) eventListener.onVideoEnd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        LogUtil.s("InterstitialAd#onAdFailedToShowFullScreenContent");
                                        // After a failed show the product holds no ad and reports
                                        // an error.
                                        product.setError(true);
                                        product.setInterstitialAd(null);
                                        if (eventListener != null) eventListener.onFailedToShowAd();
                                    }
                                });
                                product.setInterstitialAd(interstitialAd);
                                if (eventListener != null) eventListener.onReceiveAd();
                            } catch (Exception e) {
                                // Exceptions from the listener are caught and printed here, so
                                // they do not propagate into the ads SDK callback.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LogUtil.s("InterstitialAd#onAdFailedToLoad");
                            try {
                                // Only the error flag is set; the stored ad was already cleared
                                // before the request.
                                product.setError(true);
                                if (eventListener != null) eventListener.onFailedToReceiveAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Returning here keeps the refusal callback below for the case where no request was
            // made.
            return;
        }
        if (listener != null) listener.onFailedToReceiveAd();
    }
}
