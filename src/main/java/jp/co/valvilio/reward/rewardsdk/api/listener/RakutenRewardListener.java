package jp.co.valvilio.reward.rewardsdk.api.listener;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;

/**
 * Host app callbacks for user, achievement and SDK state changes.
 */
public interface RakutenRewardListener {
    void onUserUpdated(RakutenRewardUser user);

    void onUnclaimedAchievement(MissionAchievementData achievement);

    void onSDKStateChanged(Status status);
}
