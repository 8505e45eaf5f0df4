/*
 * Returns a fresh AdmobInterstitialProduct without loading anything, and never calls the listener.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public class AdmobInterstitialCreator_empty extends VideoAdCreator {
    @Override
    public VideoAdProduct create(Activity activity, VideoAdEventListener listener) {
        return new AdmobInterstitialProduct();
    }
}
