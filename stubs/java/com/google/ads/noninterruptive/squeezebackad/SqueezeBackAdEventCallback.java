/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive.squeezebackad;

import com.google.android.gms.ads.AdValue;

public abstract class SqueezeBackAdEventCallback {
    public void onAdShown() {}

    public void onAdHidden() {}

    public void onAdDestroyed() {}

    public void onAdClicked() {}

    public void onAdImpression() {}

    public void onAdPaid(AdValue adValue) {}
}
