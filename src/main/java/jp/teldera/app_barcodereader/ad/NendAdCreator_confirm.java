/*
 * Creates the banner for settings-type dialogs from a fixed nend slot. adId is ignored, and no
 * view is set when ads are deleted.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * 設定系ダイアログのバナー広告のプロダクトクリエータ
 */
public class NendAdCreator_confirm extends NendAdCreator {

    /**
     * 設定系ダイアログ広告のnendID
     */
    private static final int SPOTID_BANNER = 843557;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_CONFIRM_BANNER";

    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }

}
