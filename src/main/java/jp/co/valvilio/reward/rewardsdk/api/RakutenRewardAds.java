package jp.co.valvilio.reward.rewardsdk.api;

/**
 * Ad-side settings of the host app. The app sets no ad app code of its own, so the ad views use the
 * one it declares for the reward SDK.
 */
public class RakutenRewardAds {
    private static String appCode;

    public static String getAppCode() {
        return appCode;
    }
}
