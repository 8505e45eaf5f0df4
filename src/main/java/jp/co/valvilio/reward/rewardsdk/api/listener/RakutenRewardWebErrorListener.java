package jp.co.valvilio.reward.rewardsdk.api.listener;

/**
 * Receives each reward web page error as a JSON text.
 */
public interface RakutenRewardWebErrorListener {
    void rewardWebLogError(String error);
}
