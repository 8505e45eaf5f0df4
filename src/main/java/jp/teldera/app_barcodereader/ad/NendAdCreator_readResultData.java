/*
 * Creates a banner-only nend ad for the read result data list. It ignores the format argument and
 * sets no recreate listener, so there is no switch to native.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 広告ネットワーク「nend」
 * 読み取り結果ページ（データ一覧）
 */

public class NendAdCreator_readResultData extends NendAdCreator {
    private static final int SPOTID_BANNER = 843560;
    private static final String APIKEY_BANNER = "YOUR_NEND_BANNER_API_KEY";

    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();

        //// バナー広告(nend) ////
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }
}
