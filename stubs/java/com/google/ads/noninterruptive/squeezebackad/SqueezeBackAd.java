/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive.squeezebackad;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import standin.StandIn;

/**
 * Loads a native ad and shows it over the activity's content in the project's SqueezeBackAdView
 * (the real format also squeezes the app's content back; here the ad view simply covers it). Its
 * close button hides the ad.
 */
public class SqueezeBackAd {
    private final Activity activity;
    private final SqueezeBackAdView view;
    private final SqueezeBackAdEventCallback eventCallback;

    private SqueezeBackAd(Activity activity, SqueezeBackAdView view, SqueezeBackAdEventCallback eventCallback) {
        this.activity = activity;
        this.view = view;
        this.eventCallback = eventCallback != null ? eventCallback : new SqueezeBackAdEventCallback() {};
        view.setOnCloseButtonClicked(this::hide);
    }

    public static void load(Activity activity, String adUnitId, AdRequest adRequest, Object options,
                            SqueezeBackAdLoadCallback loadCallback, SqueezeBackAdEventCallback eventCallback) {
        final SqueezeBackAd[] loaded = new SqueezeBackAd[1];
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> loaded[0] = new SqueezeBackAd(activity, new SqueezeBackAdView(activity, nativeAd), eventCallback))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        loadCallback.onAdLoaded(loaded[0]);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loadCallback.onAdFailedToLoad(error);
                    }
                })
                .build()
                .loadAd(adRequest);
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || view.getParent() != null) return;
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.enableInteractions();
        view.showCloseButton();
        StandIn.post(eventCallback::onAdShown, eventCallback::onAdImpression);
    }

    private void hide() {
        if (view.getParent() == null) return;
        ((ViewGroup) view.getParent()).removeView(view);
        StandIn.post(eventCallback::onAdHidden);
    }

    public void destroy() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view.destroy();
        StandIn.post(eventCallback::onAdDestroyed);
    }
}
