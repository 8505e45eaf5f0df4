/*
 * Base for reward-ad creators: createAdmobReward loads an AdMob rewarded ad into a given
 * AdmobRewardProduct and reports progress to a RewardAdEventListener. The product is reset before
 * the request and is filled with the ad and the listener only on a successful load. Load and show
 * failures mark it as errored. The full-screen callback attached on load clears the ad after the
 * user closes it, so isLoaded turns false once the ad has been seen.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class AdmobRewardCreator extends RewardAdCreator {

    private static final String UNITID_REWARD_TEST = "ca-app-pub-3940256099942544/5224354917";

    protected void createAdmobReward(final Activity activity, final AdmobRewardProduct product, final RewardAdEventListener listener, String unitId) {
        // When requests are not allowed, the listener hears a failure at once with code -1, no
        // load is attempted, and the product is left unchanged.
        if (!MyApplication.getMyApplication().canAdmobRequestAds()) {
            if (listener != null) {
                listener.onFailedToReceiveAd(1, -1);
            }
            return;
        }


        // Non-production builds use the test unit whatever id the subclass passes.
        if (!ConnectConfig.isProductuon()) {
            unitId = UNITID_REWARD_TEST;
        }

        // Reset before loading so that a product reused for a new request does not report an old
        // ad or an old error while the request is pending.
        product.setError(false);
        product.setRewardedAd(null);
        product.setListener(null);

        RewardedAd.load(activity, unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                LogUtil.s("RewardedAd#onAdLoaded");
                try {
                    // The callback is attached before the ad is stored, so dismissal and show
                    // failures are handled from the first show.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            LogUtil.s("RewardedAd#onAdShowedFullScreenContent");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            LogUtil.s("RewardedAd#onAdDismissedFullScreenContent");
                            try {
                                // Clearing the ad makes isLoaded false once the user closes it, so
                                // a new load is needed for the next show.
                                product.setRewardedAd(null);
                                if (listener != null) {
                                    listener.onVideoEnd();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            LogUtil.s("RewardedAd#onAdFailedToShowFullScreenContent: code="+ adError.getCode() +", message="+ adError.getMessage());
                            try {
                                // Marks the product as errored, so AdmobRewardProduct.show refuses
                                // later attempts.
                                product.setError(true);
                                if (listener != null) {
                                    listener.onFailedToShowAd(1, adError.getCode());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    product.setRewardedAd(ad);
                    // The listener is stored only here, so onRewarded can reach it only for a
                    // loaded ad.
                    product.setListener(listener);
                    if (listener != null) {
                        listener.onReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.s("RewardedAd#onAdFailedToLoad: code="+ loadAdError.getCode() +", message="+ loadAdError.getMessage());
                try {
                    product.setError(true);
                    if (listener != null) {
                        listener.onFailedToReceiveAd(1, loadAdError.getCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
