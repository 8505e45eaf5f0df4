/*
 * Ignores the given context and unitId, always requests the banner from the class's fixed unit
 * constant, and returns the still-empty product at once.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class PangleAdCreator_webView extends PangleAdCreator {

    private final static String UNITID_BANNER = "YOUR_PANGLE_BANNER_UNIT_ID";

    @Override
    public AdProduct create(Context context, AdEventListener listener, String unitId) {
        PangleAdProduct product = new PangleAdProduct();
        createPangleAdBanner(product, listener, UNITID_BANNER);
        return product;
    }
}
