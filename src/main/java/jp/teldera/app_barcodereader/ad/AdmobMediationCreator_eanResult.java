/*
 * Creates an inline adaptive AdMob banner product at full display width, with its height limited
 * by the large_ad_height dimension and this class's own unit id.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_eanResult extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000016";

    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        AdmobMediationProduct product = new AdmobMediationProduct();
        Resources res = context.getResources();
        int defaultHeight = res.getDimensionPixelSize(R.dimen.large_ad_height);
        // A width of 0 selects the display width; a height that truncates to 0 dp falls back to
        // the orientation-based inline size.
        AdSize adSize = getInlineAdaptiveBannerAdSize(context, 0, defaultHeight);
        createAdmobBanner(context, product, listener,  UNITID_BANNER, adSize);
        return product;
    }
}
