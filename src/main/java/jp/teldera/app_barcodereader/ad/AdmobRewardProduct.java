/*
 * Holds one loaded rewarded ad and the listener to notify, both filled in by AdmobRewardCreator;
 * the product counts as loaded while the ad reference is non-null.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.rewarded.RewardedAd;

import jp.teldera.app_barcodereader.util.LogUtil;

public class AdmobRewardProduct extends RewardAdProduct {

    private RewardedAd rewardedAd;
    private RewardAdEventListener listener;

    @Override
    public void destroy() {
        // Dropping the ad makes isLoaded false, while the listener is kept.
        rewardedAd = null;
    }

    @Override
    public boolean show(Handler handler, final Activity activity) {
        if (handler != null) {
            // A true result only means the show was posted; the posted task checks isLoaded when
            // it runs and silently skips an ad that is gone or never loaded.
            if (activity == null || isError()) {
                return false;
            }
            handler.post(() -> {
                if (isLoaded()) {
                    LogUtil.s("RewardedAd#show");
                    rewardedAd.show(activity, item -> {
                        LogUtil.s("OnUserEarnedRewardListener#onUserEarnedReward");
                        if (listener != null) {
                            listener.onRewarded();
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public int getAdNetwork() {
        return 1;
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    protected void setRewardedAd(RewardedAd ad) {
        rewardedAd = ad;
    }

    protected void setListener(RewardAdEventListener l) {
        listener = l;
    }

}
