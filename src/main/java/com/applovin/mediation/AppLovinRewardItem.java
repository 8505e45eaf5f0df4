/*
 * Immutable RewardItem that holds a reward type and amount, both set once in the constructor and
 * returned unchanged by the getters.
 */
package com.applovin.mediation;

import com.google.android.gms.ads.reward.RewardItem;

public final class AppLovinRewardItem
        implements RewardItem {

    private final String mType;
    private final int    mAmount;

    public AppLovinRewardItem(final int amount, final String type) {
        mAmount = amount;
        mType = type;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public int getAmount() {
        return mAmount;
    }
}
