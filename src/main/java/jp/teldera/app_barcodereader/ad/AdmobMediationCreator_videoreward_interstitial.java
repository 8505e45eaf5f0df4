/*
 * Creates an interstitial AdProduct: a new AdmobMediationProduct is set up by the inherited
 * createAdmobInterstitial with the listener and a fixed unit ID.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class AdmobMediationCreator_videoreward_interstitial extends AdmobMediationCreator {
    private static final String UNITID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    @Override
    public AdProduct create(Context context, AdEventListener listener, String unitId) {
        AdmobMediationProduct product = new AdmobMediationProduct();
        // The unitId parameter is never read; the class constant is passed instead.
        createAdmobInterstitial(context,product,listener,UNITID_INTERSTITIAL);
        return product;
    }
}
