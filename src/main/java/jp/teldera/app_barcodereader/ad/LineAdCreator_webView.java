/*
 * Builds a FiveAd banner product for its own slot. rotate on the attached product listener repeats
 * the load into that same product and returns true, and recreate simply returns false.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class LineAdCreator_webView extends LineAdCreator {

	// 広告ユニットID
    private static final String UNITID_BANNER = "YOUR_FIVE_SLOT_ID_WEBVIEW";
	
	@Override
	public AdProduct create(final Context context, final AdEventListener listener, String param) {
		final LineAdProduct product = new LineAdProduct();

		createLineAdBanner(context, product, listener, UNITID_BANNER);

        product.setListener(new AdProductListener() {
			@Override
			public boolean rotate() {
                createLineAdBanner(context, product, listener, UNITID_BANNER);
                return true; 
			}

			@Override
			public boolean recreate() {
				return false;
			}

		});
		
		return product;
	}
}
