/*
 * Creates a LevelPlay banner product for a fixed unit ID; param is not used, and the product is
 * returned whether or not a view was attached.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class LevelPlayAdCreator_webview extends LevelPlayAdCreator {

	// 広告ユニットID
	private static final String UNITID_BANNER = "YOUR_LEVELPLAY_BANNER_UNIT_ID";


	@Override
	public AdProduct create(final Context context, final AdEventListener listener, String param) {

		final LevelPlayAdProduct product = new LevelPlayAdProduct();

		createLevelPlayBanner(context, product, listener, UNITID_BANNER);

		return product;
	}
}
