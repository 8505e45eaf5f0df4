/* Stand-in for the AdGeneration SDK (com.socdm.d.adgeneration, not served here): only the members the app calls. */
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.StandIn;

/** Plays the native ad's media: here the plain placeholder. */
public class ADGMediaView extends FrameLayout {
    private ADGNativeAd nativeAd;

    public ADGMediaView(Context context) {
        super(context);
    }

    public ADGMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdgNativeAd(ADGNativeAd ad) {
        nativeAd = ad;
    }

    public void load() {
        removeAllViews();
        if (nativeAd != null) addView(StandIn.placeholder(getContext(), 0, 0));
    }
}
