/*
 * Starts loading a LevelPlay rewarded ad for a given unit ID and wires its events into a
 * LevelPlayRewardProduct and the caller's RewardAdEventListener. The product's ad reference is set
 * only in onAdLoaded, so isLoaded stays false until then. Load and display failures set the
 * product's error flag, which makes its show return false. Reward and close events are forwarded
 * as onRewarded and onVideoEnd, and each listener call is null-guarded and wrapped so exceptions
 * are printed rather than thrown into the SDK.
 */
package jp.teldera.app_barcodereader.ad;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class LevelPlayRewardCreator extends RewardAdCreator {

    protected void createLevelPlayReward(final LevelPlayRewardProduct product, final RewardAdEventListener listener, String unitId) {

        // When LevelPlay may not request ads, failure is reported at once with code -1, no ad
        // object is created and the product is left untouched.
        if(!MyApplication.getMyApplication().canLevelPlayRequestAds()) {
            if(listener != null) {
                // 3 is the same number LevelPlayRewardProduct.getAdNetwork returns, so both load
                // and show failures are reported under that network.
                listener.onFailedToReceiveAd(3, -1);
            }
            return;
        }

        // Both resets come before the load, so the product shows no error and no ad until a
        // callback changes them.
        product.setError(false);
        // 動画リワードの初期化
        product.setRewardedAd(null);

        final LevelPlayRewardedAd rewardedAd = new LevelPlayRewardedAd(unitId);

        rewardedAd.setListener(new LevelPlayRewardedAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {
                LogUtil.s("LevelPlayRewardedAd#onAdLoaded: network="+adInfo.getAdNetwork());
                try {
                    // The ad is handed to the product before the listener is told, so a listener
                    // that calls show right away finds it in place.
                    product.setRewardedAd(rewardedAd);

                    if(listener != null){
                        listener.onReceiveAd();
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError adError) {
                LogUtil.s("LevelPlayRewardedAd#onAdLoadFailed: code="+adError.getErrorCode()+", message="+adError.getErrorMessage());
                try {
                    product.setError(true);

                    if (listener != null) {
                        // The SDK's error code is passed through as the second argument, in
                        // contrast to the -1 used when no request was made.
                        listener.onFailedToReceiveAd(3, adError.getErrorCode());
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // 広告がユーザーに表示されたときに呼び出されます
            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
                LogUtil.s("LevelPlayRewardedAd#onAdDisplayed: network="+levelPlayAdInfo.getAdNetwork());
            }

            @Override
            public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo info) {
                LogUtil.s("LevelPlayRewardedAd#onAdDisplayed: network="+info.getAdNetwork());

                try {
                    if (listener != null) {
                        listener.onRewarded();
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 広告がユーザーに表示されなかったときに呼び出されます
            @Override
            public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo info) {
                LogUtil.s("LevelPlayRewardedAd#onAdDisplayFailed: "+" network="+info.getAdNetwork() + ", code="+adError.getErrorCode()+", message="+adError.getErrorMessage());
                try {
                    // A display failure also sets the error flag, so later show calls on this
                    // product return false without posting.
                    product.setError(true);

                    if (listener != null) {
                        listener.onFailedToShowAd(3, adError.getErrorCode());
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 広告がクリックされたときに呼び出されます
            @Override
            public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
                LogUtil.s("LevelPlayRewardedAd#onAdClicked: "+" network="+levelPlayAdInfo.getAdNetwork());
            }

            // 広告が閉じられたときに呼び出されます
            @Override
            public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
                LogUtil.s("LevelPlayRewardedAd#onAdClosed: "+" network="+levelPlayAdInfo.getAdNetwork());
                try {
                    if (listener != null) {
                        // Closing is reported as onVideoEnd whether or not onRewarded fired before
                        // it.
                        listener.onVideoEnd();
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
                LogUtil.s("LevelPlayRewardedAd#onAdInfoChanged: "+" network="+adInfo.getAdNetwork());
            }
        });
        // Results arrive later through the listener set above; this method returns nothing to wait
        // on.
        rewardedAd.loadAd();
    }
}
