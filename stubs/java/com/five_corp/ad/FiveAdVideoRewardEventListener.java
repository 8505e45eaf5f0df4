/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

public interface FiveAdVideoRewardEventListener {
    void onViewError(FiveAdVideoReward ad, FiveAdErrorCode errorCode);

    void onClick(FiveAdVideoReward ad);

    void onFullScreenOpen(FiveAdVideoReward ad);

    void onFullScreenClose(FiveAdVideoReward ad);

    void onPlay(FiveAdVideoReward ad);

    void onPause(FiveAdVideoReward ad);

    void onViewThrough(FiveAdVideoReward ad);

    void onImpression(FiveAdVideoReward ad);

    void onReward(FiveAdVideoReward ad);
}
