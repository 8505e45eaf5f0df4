/*
 * Starts the nend interstitial load for the comment section of the result screen.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 結果表示画面のコメント欄インタースティシャル（コメントを押してきた時に表示）
 */
public class NendAdCreator_aftercomment_interstitial extends NendAdCreator {

    /**
     * 結果表示画面のコメント欄インタースティシャル（コメントを押してきた時に表示）
     */
    private static final int SPOTID_INTERSTITIAL = 955152;
    private static final String APIKEY_INTERSTITIAL = "YOUR_NEND_API_KEY_AFTERCOMMENT_INTERSTITIAL";


    /**
     * adId is ignored. The product comes back without a view, and only the listener learns whether
     * the load succeeded.
     */
    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendInterstitial(context, product, listener, SPOTID_INTERSTITIAL, APIKEY_INTERSTITIAL);

        return product;
    }

}
