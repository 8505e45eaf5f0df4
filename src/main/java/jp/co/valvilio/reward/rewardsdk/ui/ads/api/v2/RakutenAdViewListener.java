package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

/**
 * Host app callbacks of an ad view.
 */
public interface RakutenAdViewListener {
    void didReceiveAd();

    void didFailedToReceiveAd(String message, int code);
}
