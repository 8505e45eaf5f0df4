package reward.settings;

import android.content.Context;

import app.core.PrefsUtil;

/**
 * The reward SDK's stored values, kept in the default shared preferences.
 */
public abstract class RewardPrefs {
    private static boolean cachedFlag;

    public static String getSdkAdId(Context context) {
        return PrefsUtil.getString(context, "rewardsdk_adid");
    }

    public static void setSdkAdId(Context context, String adId) {
        PrefsUtil.putString(context, "rewardsdk_adid", adId);
    }

    public static String getAppCodeCacheKey(Context context) {
        return PrefsUtil.getString(context, "rewardsdk_appcode");
    }

    public static void setAppCodeCacheKey(Context context, String appCode) {
        PrefsUtil.putString(context, "rewardsdk_appcode", appCode);
    }

    public static String getLastSessionTime(Context context) {
        return PrefsUtil.getString(context, "rewardsdk_lastsession");
    }

    public static void setLastSessionTime(Context context, String time) {
        PrefsUtil.putString(context, "rewardsdk_lastsession", time);
    }

    /**
     * True until set otherwise, so a new user gets the sign-in tutorial once.
     */
    public static boolean isFirstUser(Context context) {
        return PrefsUtil.getBoolean(context, "rewardsdk_firstuser");
    }

    public static void setFirstUser(Context context, boolean firstUser) {
        PrefsUtil.putBoolean(context, "rewardsdk_firstuser", firstUser);
    }

    public static boolean getCachedFlag() {
        return cachedFlag;
    }
}
