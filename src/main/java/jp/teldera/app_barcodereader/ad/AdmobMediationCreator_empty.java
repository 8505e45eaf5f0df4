/*
 * Creator that never builds an ad: it returns a fresh AdmobMediationProduct with no view and never
 * calls the listener.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

public class AdmobMediationCreator_empty extends AdCreator {
    @Override
    public AdProduct create(Context context, final AdEventListener listener, String spotKey){
        return new AdmobMediationProduct();
    }
}
