/*
 * Creates an inline adaptive AdMob banner product with this class's own unit id, sized from the
 * listarea_width and rectangle_ad_height dimensions.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_aftercomment extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000004";
    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){

        AdmobMediationProduct product = new AdmobMediationProduct();
        Resources res = context.getResources();
        // Both dimensions are in pixels; getInlineAdaptiveBannerAdSize divides them by
        // scaledDensity. A value of zero would fall back to the display width or to
        // adaptive_ad_height.
        int adWidth = res.getDimensionPixelSize(R.dimen.listarea_width);
        int adHeight = res.getDimensionPixelSize(R.dimen.rectangle_ad_height);
        AdSize adSize = getInlineAdaptiveBannerAdSize(context, adWidth, adHeight);
        createAdmobBanner(context, product, listener,  UNITID_BANNER, adSize);
        // The product is returned even when ads are disabled or not allowed; in that case it
        // carries no view.
        return product;
    }
}
