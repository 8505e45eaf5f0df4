/*
 * Creates the home screen native ad, inflating R.layout.ad_nend_banner_large with a fixed nend
 * slot.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

/**
 * ホーム
 */
public class NendAdCreator_home extends NendAdCreator {

    /**
     * ホームのネイティブ広告
     */
    private static final int SPOTID_NATIVE = 843582;
    private static final String APIKEY_NATIVE = "YOUR_NEND_API_KEY_HOME_NATIVE";

    /**
     * adId is ignored. The view stays hidden until the first ad has loaded.
     */
    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner_large);

        return product;
    }

}
