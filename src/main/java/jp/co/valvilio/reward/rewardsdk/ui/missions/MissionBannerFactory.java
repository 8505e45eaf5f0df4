/*
 * Maps a DisplayType to the matching mission view, giving each the same context, mission data and
 * listener. Any type without a case returns null, so callers must check the result.
 */
package jp.co.valvilio.reward.rewardsdk.ui.missions;

import android.content.Context;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import reward.data.DisplayType;

public abstract class MissionBannerFactory {

    public static MissionAd create(Context activity, DisplayType displayType, MissionAchievementData missionData, MissionBannerListener listener) {
        switch (displayType) {
            case MODAL:
                return new MissionAchievementModal(activity, missionData, listener);
            case BANNER:
                return new MissionBannerView(activity, missionData, listener);
            case BANNER50:
                // The two web view banners take the context as their last argument.
                return new Banner50View(missionData, listener, activity);
            case BANNER250:
                return new Banner250View(missionData, listener, activity);
            default:
                return null;
        }
    }
}
