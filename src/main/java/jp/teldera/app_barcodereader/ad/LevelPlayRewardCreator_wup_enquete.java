/*
 * Creates a LevelPlay rewarded product for its unit ID and starts loading it; the activity
 * argument is ignored, and the product comes back even if no request was made.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class LevelPlayRewardCreator_wup_enquete extends LevelPlayRewardCreator {

	// 広告ユニットID
	private static final String UNITID_REWARD = "YOUR_LEVELPLAY_REWARD_UNIT_ID_WUP_ENQUETE";

	@Override
	public RewardAdProduct create(Activity activity, RewardAdEventListener listener) {
		
		// 動画リワードロード
		final LevelPlayRewardProduct product = new LevelPlayRewardProduct();
		createLevelPlayReward(product, listener, UNITID_REWARD);

		return product;
	}
}
