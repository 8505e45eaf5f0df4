/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive.pictureinpicturead;

import com.google.android.gms.ads.LoadAdError;

public abstract class PictureInPictureAdLoadCallback {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
