package jp.co.valvilio.reward.rewardsdk.api.js;

import android.content.Context;

/**
 * Object the ad web pages reach as window.RakutenRewardSDKJS.
 */
public class RakutenRewardSDKJS {
    public RakutenRewardSDKJS(Context context) {
    }
}
