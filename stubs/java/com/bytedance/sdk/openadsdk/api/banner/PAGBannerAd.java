/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk, not served here): only the members the app calls. */
package com.bytedance.sdk.openadsdk.api.banner;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import standin.StandIn;

/** A banner: loadAd hands out an ad whose view is the plain placeholder; onAdShowed follows once it is on screen. */
public class PAGBannerAd {
    private final FrameLayout bannerView;
    private PAGBannerAdInteractionListener interactionListener;

    private PAGBannerAd(PAGBannerSize size) {
        Application app = (Application) android.app.ActivityThread.currentApplication();
        bannerView = new FrameLayout(app) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (interactionListener != null) StandIn.post(interactionListener::onAdShowed);
            }
        };
        bannerView.addView(StandIn.placeholder(app, size.getWidth(), size.getHeight()));
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        StandIn.post(() -> {
            if (StandIn.fill) listener.onAdLoaded(new PAGBannerAd(request.getAdSize()));
            else listener.onError(20001, "no fill");
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        interactionListener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        bannerView.removeAllViews();
    }
}
