/*
 * Creates an AdmobRewardProduct and starts loading it with this creator's unit id through
 * createAdmobReward, returning the product before the load finishes.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class AdmobRewardCreator_vodeoreward01 extends AdmobRewardCreator {


    private static final String UNITID_REWARD = "<ADMOB_REWARD_UNIT_ID>";

    @Override
    public RewardAdProduct create(final Activity activity, final RewardAdEventListener listener) {
        final AdmobRewardProduct product = new AdmobRewardProduct();
        createAdmobReward(activity, product, listener, UNITID_REWARD);
        return product;
    }
}
