/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk, not served here): only the members the app calls. */
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGBannerAd ad);
}
