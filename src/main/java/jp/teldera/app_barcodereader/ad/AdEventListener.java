/*
 * Two callbacks reporting whether an ad was received or failed to arrive.
 */
package jp.teldera.app_barcodereader.ad;

/**
 * 広告のイベントリスナ
 */
public interface AdEventListener {
    abstract void onReceiveAd();
    abstract void onFailedToReceiveAd();
}
