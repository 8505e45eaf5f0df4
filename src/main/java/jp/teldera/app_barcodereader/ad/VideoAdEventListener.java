/*
 * Video ad callbacks; unlike the reward listener, failures carry no codes.
 */
package jp.teldera.app_barcodereader.ad;

public interface VideoAdEventListener {
    void onReceiveAd();
    void onVideoEnd();
    void onFailedToReceiveAd();
    void onFailedToShowAd();
}
