package reward.settings;

import android.content.Context;

import app.core.PrefsUtil;

/**
 * The stored on/off switches of the reward SDK; both read as on until set otherwise.
 */
public abstract class RewardFeatures {
    public static boolean isUiEnabled(Context context) {
        return PrefsUtil.getBoolean(context, "rewardsdk_ui");
    }

    public static void setUiEnabled(Context context, boolean enabled) {
        PrefsUtil.putBoolean(context, "rewardsdk_ui", enabled);
    }

    public static boolean isFeatureEnabled(Context context) {
        return PrefsUtil.getBoolean(context, "rewardsdk_feature");
    }
}
