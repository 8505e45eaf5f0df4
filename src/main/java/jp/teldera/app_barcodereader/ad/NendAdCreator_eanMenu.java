/*
 * Creates the EAN menu banner from a fixed nend slot. The adId argument plays no part, and the
 * delete-ad setting can leave the product empty.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * EAN用広告配信 MENU広告
 */
public class NendAdCreator_eanMenu extends NendAdCreator {

    /**
     * EAN用広告配信 MENU広告
     */
    private static final int SPOTID_BANNER = 868472;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_EAN_MENU_BANNER";

    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        NendAdProduct product = new NendAdProduct();
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);

        return product;
    }

}
