/*
 * Creates a general-purpose nend banner from a fixed slot. adId is ignored, and the product is
 * empty when the delete-ad setting is on.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 一般のバナー広告のプロダクトクリエータ
 */
public class NendAdCreator_general extends NendAdCreator {

    /**
     * 一般のバナー広告
     */
    private static final int SPOTID_BANNER = 843180;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_GENERAL_BANNER";

    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }

}
