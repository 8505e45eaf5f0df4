/*
 * Creates an anchored adaptive AdMob banner product at full display width with this class's own
 * unit id, marking it collapsible from the bottom when the fortune collapsible-banner setting is
 * on.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class AdmobMediationCreator_fortune extends AdmobMediationCreator {
    private static final String UNITID_BANNER = "ca-app-pub-0000000000000000/0000000019";

    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        AdmobMediationProduct product = new AdmobMediationProduct();
        AdSize adSize = getAnchoredAdaptiveBannerAdSize(context, 0);

        // The collapsible type is set on the product before createAdmobBanner runs; with the
        // setting off, the product keeps whatever type it started with.
        if(SettingsV4.getInstance().getCollapsibleBannerFortuneAdFlag()){
            product.setCollapsibleType("bottom");
        }
        createAdmobBanner(context, product, listener,  UNITID_BANNER, adSize);
        return product;
    }
}
