/*
 * Wraps one LevelPlay rewarded ad for display; the creator sets the ad once it loads, and the
 * error flag decides whether show will try.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import jp.teldera.app_barcodereader.util.LogUtil;

public class LevelPlayRewardProduct extends RewardAdProduct {

    // LevelPlayAppKey
    public static final String APPKEY = "YOUR_LEVELPLAY_APP_KEY";

    private LevelPlayRewardedAd rewardedAd = null;

	@Override
	public void destroy() {
        // Only drops the reference; the SDK object itself is not destroyed here.
        rewardedAd = null;
	}
	
	@Override
	public boolean show(Handler handler, Activity activity) {
		// Returns true as soon as the show task is posted, whether or not the ad is ready when the
		// task runs; it returns false for a null handler or activity, or after an error.
		if (handler != null && activity != null && !isError()) {
			handler.post(() -> {
                // Readiness is checked again on the handler's thread, since destroy may clear the
                // ad between posting and running.
                if(isLoaded()) {
					LogUtil.s("LevelPlayRewardedAd#showAd");
                    rewardedAd.showAd(activity);
                }
            });
			return true;
		}
		return false;
	}

	@Override
	public boolean isLoaded() {
        if(rewardedAd == null){
            return false;
        }
        return rewardedAd.isAdReady();
	}


    protected void setRewardedAd(LevelPlayRewardedAd rewardedAd) {
		this.rewardedAd = rewardedAd;
	}

	@Override
	public int getAdNetwork() {
		return 3;
	}
}
