/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

public interface FiveAdInterstitialEventListener {
    void onViewError(FiveAdInterstitial ad, FiveAdErrorCode errorCode);

    void onClick(FiveAdInterstitial ad);

    void onFullScreenOpen(FiveAdInterstitial ad);

    void onFullScreenClose(FiveAdInterstitial ad);

    void onPlay(FiveAdInterstitial ad);

    void onPause(FiveAdInterstitial ad);

    void onViewThrough(FiveAdInterstitial ad);

    void onImpression(FiveAdInterstitial ad);
}
