/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import standin.StandIn;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private LevelPlayBannerListener listener;
    private boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    void load() {
        StandIn.post(() -> {
            if (destroyed || listener == null) return;
            if (!StandIn.fill) {
                listener.onAdLoadFailed(new IronSourceError(IronSourceError.ERROR_BN_LOAD_NO_FILL, "No fill"));
                return;
            }
            removeAllViews();
            addView(StandIn.placeholder(getContext(), size.getWidth(), size.getHeight()));
            listener.onAdLoaded(new AdInfo("ironSource"));
        });
    }

    void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
