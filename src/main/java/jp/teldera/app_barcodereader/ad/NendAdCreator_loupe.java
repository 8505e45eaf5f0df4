/*
 * Creates the loupe screen banner from a fixed nend slot. adId is ignored, and the product is
 * empty when ads are deleted.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * ルーペのバナー広告のプロダクトクリエータ
 */
public class NendAdCreator_loupe extends NendAdCreator {

    /**
     * ルーペのバナー広告
     */
    private static final int SPOTID_BANNER = 939799;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_LOUPE_BANNER";

    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }

}
