/*
 * Creates an ironSource banner product for the fixed placement "WebView" through the inherited
 * createUnityAdsBanner and returns it, usually before the banner has loaded.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class UnityAdCreator_webView extends UnityAdCreator {
    private static final String UNITID_BANNER = "WebView";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        UnityAdProduct adProduct = new UnityAdProduct();
        createUnityAdsBanner(context, adProduct, adEventListener, UNITID_BANNER);
        return adProduct;
    }
}
