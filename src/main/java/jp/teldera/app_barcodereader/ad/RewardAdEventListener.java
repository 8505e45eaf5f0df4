/*
 * Reward ad callbacks; both failure callbacks carry a network code and an error code.
 */
package jp.teldera.app_barcodereader.ad;

public interface RewardAdEventListener {
    void onReceiveAd();
    void onRewarded();
    void onVideoEnd();
    void onFailedToReceiveAd(int netCode, int errCode);
    void onFailedToShowAd(int netCode, int errCode);
}
