package jp.co.valvilio.reward.rewardsdk.api.listener;

/**
 * Called once the user's mission list has been fetched into RakutenReward's user.
 */
public interface RakutenRewardMissionDataListener {
    void updateMissionData();
}
