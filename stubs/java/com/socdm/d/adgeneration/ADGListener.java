/* Stand-in for the AdGeneration SDK (com.socdm.d.adgeneration, not served here): only the members the app calls. */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onReceiveAd(Object mediationNativeAd) {}

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);
}
