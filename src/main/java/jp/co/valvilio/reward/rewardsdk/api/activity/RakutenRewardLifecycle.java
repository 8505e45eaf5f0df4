package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.app.Activity;

import reward.core.RewardController;

/**
 * For host activities that cannot extend RakutenRewardLightweightActivity: each lifecycle step of
 * the activity is handed to the SDK through the matching call here.
 */
public final class RakutenRewardLifecycle {
    private RakutenRewardLifecycle() {
    }

    public static void onCreate(Activity activity) {
        RewardController.getInstance().onActivityLaunch(activity);
    }

    public static void onStart(Activity activity) {
        RewardController.getInstance().onActivityStart(activity);
    }

    /**
     * Fetches the member state when the session is stale, and watches the network while the
     * activity is in front.
     */
    public static void onResume(Activity activity) {
        RewardController.getInstance().onActivityResume(activity);
        RewardController.getInstance().registerNetworkReceiver(activity);
    }

    public static void onPause(Activity activity) {
        RewardController.getInstance().unregisterNetworkReceiver(activity);
    }

    public static void onDestroy() {
        RewardController.getInstance().resetSession();
    }
}
