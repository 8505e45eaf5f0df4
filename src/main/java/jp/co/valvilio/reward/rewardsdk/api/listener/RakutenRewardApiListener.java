package jp.co.valvilio.reward.rewardsdk.api.listener;

import jp.co.valvilio.reward.rewardsdk.api.status.RakutenRewardApiError;

/**
 * Outcome of one logged action.
 */
public interface RakutenRewardApiListener {
    void onSuccess();

    void onError(RakutenRewardApiError error);
}
