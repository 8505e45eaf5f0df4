/*
 * Creates an anchored adaptive AdMob banner product for a unit id chosen at run time through
 * setUnitId, and falls back to AdmobMediationCreator_empty when no id has been set.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_banner extends AdmobMediationCreator {
    protected static final String UNITID_PLAIN = "ca-app-pub-0000000000000000/0000000008";

    protected static final String UNITID_FREE = "ca-app-pub-0000000000000000/0000000007";
    private String unitId;
    /**
     * Fluent setter; call it before create, because a null or empty id makes create hand off to
     * AdmobMediationCreator_empty instead of building a banner.
     */
    public AdmobMediationCreator_banner setUnitId(String unitId){
        this.unitId = unitId;
        return this;
    }
    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        if(unitId == null || unitId.length() <= 0) {
            return new AdmobMediationCreator_empty().create(context);
        }
        AdmobMediationProduct product = new AdmobMediationProduct();
        // Passing 0 as the width makes the anchored size use the full display width, and it falls
        // back to BANNER below 320 dp.
        AdSize adSize = getAnchoredAdaptiveBannerAdSize(context, 0);
        createAdmobBanner(context, product, listener, unitId, adSize);
        return product;
    }
}
