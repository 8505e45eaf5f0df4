/*
 * Creates an inline adaptive AdMob banner product at full display width with this class's own unit
 * id, with its height capped by the adaptive_ad_height dimension.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_iccardRead extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000024";
    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        AdmobMediationProduct product = new AdmobMediationProduct();
        // A width of 0 selects the display width; the two-argument helper supplies
        // adaptive_ad_height as the height cap.
        AdSize adSize = getInlineAdaptiveBannerAdSize(context, 0);
        createAdmobBanner(context, product, listener, UNITID_BANNER, adSize);
        return product;
    }
}
