/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive.pictureinpicturead;

import com.google.android.gms.ads.AdValue;

public abstract class PictureInPictureAdEventCallback {
    public void onAdHidden() {}

    public void onAdDestroyed() {}

    public void onAdClicked() {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdImpression() {}

    public void onAdPaid(AdValue adValue) {}
}
