/*
 * Creates the nend interstitial for the read result screen, ignoring the format argument. It
 * passes this screen's spot ID and key to the inherited interstitial builder. Display happens
 * separately, through showInterstitial on the returned product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 広告ネットワーク「nend」
 * 読み取り結果ページ
 */

public class NendAdCreator_readResult_interstitial extends NendAdCreator {
    private static final int SPOTID_INTERSTITIAL = 960153;
    private static final String APIKEY_INTERSTITIAL = "YOUR_NEND_INTERSTITIAL_API_KEY";

    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();

        //// インタースティシャル広告(nend) ////
        createNendInterstitial(context, product, listener, SPOTID_INTERSTITIAL, APIKEY_INTERSTITIAL);

        return product;
    }
}
