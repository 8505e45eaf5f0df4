/*
 * Makes a LevelPlay rewarded product for its own unit ID and starts the load; the activity goes
 * unused and the product is returned even if loading was refused.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class LevelPlayRewardCreator_wup_scan extends LevelPlayRewardCreator {

	// 広告ユニットID
	private static final String UNITID_REWARD = "YOUR_LEVELPLAY_REWARD_UNIT_ID_WUP_SCAN";

	@Override
	public RewardAdProduct create(Activity activity, RewardAdEventListener listener) {

		final LevelPlayRewardProduct product = new LevelPlayRewardProduct();
		createLevelPlayReward(product, listener, UNITID_REWARD);

		return product;
	}
}
