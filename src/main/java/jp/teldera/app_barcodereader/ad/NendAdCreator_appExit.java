/*
 * Creates the native ad shown when the app exits, choosing between two nend slots by the
 * Preinstall config value. R.layout.ad_nend is used for both slots.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.util.ConfigUtil;

/**
 * アプリ終了時の広告
 */
public class NendAdCreator_appExit extends NendAdCreator {

    /**
     * アプリ終了時の広告
     */
    private static final int SPOTID_GOOGLEPLAY = 610125;
    private static final String APIKEY_GOOGLEPLAY = "YOUR_NEND_API_KEY_APPEXIT_GOOGLEPLAY";
    private static final int SPOTID_PREINSTALL = 838197;
    private static final String APIKEY_PREINSTALL = "YOUR_NEND_API_KEY_APPEXIT_PREINSTALL";


    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();

        // A Preinstall value of 0, which is also the default when the key is absent, picks the
        // Google Play slot. Any other value, such as 1, picks the preinstall slot.
        if (ConfigUtil.getInt("Preinstall", 0) == 0) {
            createNendNative(context, product, listener, SPOTID_GOOGLEPLAY, APIKEY_GOOGLEPLAY, R.layout.ad_nend);
        } else {
            createNendNative(context, product, listener, SPOTID_PREINSTALL, APIKEY_PREINSTALL, R.layout.ad_nend);
        }
        return product;
    }

}
