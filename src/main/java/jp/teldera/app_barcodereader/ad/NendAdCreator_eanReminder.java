/*
 * Creates the native ad for the EAN reminder screen, inflating R.layout.ad_nend_banner_large with
 * a fixed nend slot.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

/**
 * EAN用広告配信 REMINDER画面
 */
public class NendAdCreator_eanReminder extends NendAdCreator {

    /**
     * EAN用広告配信 REMINDER画面
     */
    private static final int SPOTID_NATIVE = 868473;
    private static final String APIKEY_NATIVE = "YOUR_NEND_API_KEY_EAN_REMINDER_NATIVE";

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
