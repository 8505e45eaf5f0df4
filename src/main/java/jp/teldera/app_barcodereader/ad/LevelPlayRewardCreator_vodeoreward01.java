/*
 * Creates a LevelPlay rewarded product for this unit ID and starts its load; the activity is
 * unused and the product is returned even when loading was refused.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class LevelPlayRewardCreator_vodeoreward01 extends LevelPlayRewardCreator {

	// 広告ユニットID
	private static final String UNITID_REWARD = "YOUR_LEVELPLAY_REWARD_UNIT_ID_VIDEOREWARD01";

	@Override
	public RewardAdProduct create(Activity activity, RewardAdEventListener listener) {
		
		// 動画リワードロード
		final LevelPlayRewardProduct product = new LevelPlayRewardProduct();
		createLevelPlayReward(product, listener, UNITID_REWARD);

		return product;
	}
}
