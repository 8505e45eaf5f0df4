/*
 * Creates a banner-only nend ad for the QR maker screen. The format argument is ignored and no
 * recreate listener is set, so there is no switch to another format.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 広告ネットワーク「nend」
 * QR作成メーカー
 *
 */

public class NendAdCreator_qrmaker extends NendAdCreator {
    private static final int SPOTID_BANNER = 843178;
    private static final String APIKEY_BANNER = "YOUR_NEND_BANNER_API_KEY";

    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();

        //// バナー広告(nend) ////
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }
}
