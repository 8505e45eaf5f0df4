/*
 * Creates an inline adaptive AdMob banner product with this class's own unit id, sized from the
 * listarea_width dimension.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_appExit extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000006";
    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        AdmobMediationProduct product = new AdmobMediationProduct();
        Resources res = context.getResources();
        // The listarea_width value, held in defaultHeight, is passed as the width argument; the
        // two-argument helper then takes its height from adaptive_ad_height.
        final int defaultHeight = res.getDimensionPixelSize(R.dimen.listarea_width);
        AdSize adSize = getInlineAdaptiveBannerAdSize(context, defaultHeight);
        createAdmobBanner(context, product, listener, UNITID_BANNER, adSize);
        return product;
    }
}
