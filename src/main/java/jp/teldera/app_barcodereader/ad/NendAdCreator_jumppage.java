/*
 * Creates the banner for the relay screen from a fixed nend slot. adId is ignored, and the product
 * is empty when the delete-ad setting is on.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 中継画面のバナー広告のプロダクトクリエータ
 */
public class NendAdCreator_jumppage extends NendAdCreator {

    /**
     * 中継画面のバナー広告
     */
    private static final int SPOTID_BANNER = 939798;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_JUMPPAGE_BANNER";

    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }

}
