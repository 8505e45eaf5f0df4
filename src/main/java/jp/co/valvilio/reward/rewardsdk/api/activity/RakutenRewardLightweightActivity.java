/*
 * Ties the reward SDK to this activity's lifecycle. It registers itself as the RakutenReward
 * listener on create and again on every start. It tells RewardController of launch and resume, and
 * resets the controller session when destroyed. The three listener callbacks have empty bodies, so
 * events reach this class but do nothing unless a subclass overrides them.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import reward.core.RewardController;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;

public class RakutenRewardLightweightActivity extends ComponentActivity implements RakutenRewardListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardController.getInstance().onActivityLaunch(this);
        RakutenReward.getInstance().setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        RakutenReward.getInstance().setListener(this);
        RewardController.getInstance().onActivityResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and ends the session whenever this activity is destroyed,
        // including recreation for configuration changes.
        RewardController.getInstance().resetSession();
    }

    @Override
    public void onUserUpdated(RakutenRewardUser rewardUser) {

    }

    @Override
    public void onUnclaimedAchievement(MissionAchievementData missionAchievementData) {

    }

    @Override
    public void onSDKStateChanged(Status rewardSDKStatus) {

    }
}
