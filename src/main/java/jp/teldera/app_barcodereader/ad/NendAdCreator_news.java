/*
 * Creates the news screen ad, always as a native ad in R.layout.ad_nend_banner_news with the news
 * native slot.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;

/**
 * ニュースの広告のプロダクトクリエータ
 */
public class NendAdCreator_news extends NendAdCreator {

    /**
     * ニュースのバナー広告
     */
    private static final int SPOTID_BANNER = 817059;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_NEWS_BANNER";

    /**
     * ネイティブ
     */
    private static final int SPOTID_NATIVE = 843568;
    private static final String APIKEY_NATIVE = "YOUR_NEND_API_KEY_NEWS_NATIVE";
    /**
     * adId is ignored, and no settings are consulted, so there is no banner fallback hook on this
     * product.
     */
    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner_news);

        return product;
    }

    private void createNative(Context context, NendAdProduct product, AdEventListener listener) {
    }

}
