/*
 * Creates the banner for the top of the comment list on the result screen, using its fixed nend
 * spot and key.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 結果表示画面のコメントリストトップのバナー広告のプロダクトクリエータ
 */
public class NendAdCreator_aftercomment extends NendAdCreator {

    /**
     * 結果表示画面のコメントリストトップのバナー広告のnendID
     */
    private static final int SPOTID_BANNER = 939800;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_AFTERCOMMENT_BANNER";


    /**
     * adId is ignored. The returned product holds no view when the delete-ad setting is on.
     */
    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }

}
