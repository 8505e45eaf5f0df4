/*
 * Receives the two user actions on a mission banner: tapping its header and tapping close.
 */
package jp.co.valvilio.reward.rewardsdk.ui.missions;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

public interface MissionBannerListener {
    void onMissionSelected(MissionAchievementData achievementData);
    void onCloseClicked();
}
