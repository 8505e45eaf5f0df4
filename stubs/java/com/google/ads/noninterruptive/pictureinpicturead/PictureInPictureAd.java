/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive.pictureinpicturead;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import standin.StandIn;

/** A small banner floating over the activity's content in the corner given to show. */
public class PictureInPictureAd {
    public enum AdPosition {
        TOP_RIGHT(Gravity.TOP | Gravity.END);

        final int gravity;

        AdPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    private final AdView adView;
    private PictureInPictureAdEventCallback eventCallback;

    public PictureInPictureAd(Activity activity, boolean isMuted) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
    }

    public void load(String adUnitId, AdRequest adRequest, PictureInPictureAdLoadCallback loadCallback, PictureInPictureAdEventCallback eventCallback) {
        this.eventCallback = eventCallback;
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadCallback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loadCallback.onAdFailedToLoad(error);
            }
        });
        adView.loadAd(adRequest);
    }

    public void show(Activity activity, AdPosition position) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || adView.getParent() != null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity);
        content.addView(adView, params);
        adView.setVisibility(View.VISIBLE);
        if (eventCallback != null) StandIn.post(eventCallback::onAdImpression);
    }

    public void hide() {
        if (adView.getParent() == null) return;
        ((ViewGroup) adView.getParent()).removeView(adView);
        if (eventCallback != null) StandIn.post(eventCallback::onAdHidden);
    }

    public void destroy() {
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        adView.destroy();
        if (eventCallback != null) StandIn.post(eventCallback::onAdDestroyed);
    }
}
