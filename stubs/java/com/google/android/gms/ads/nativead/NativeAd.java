/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** The stand-in's native ad: plain placeholder assets (grey image and icon, "AD" headline). */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract Image getIcon();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** The ad the stand-in loaders hand out (not in the real SDK). */
    public static NativeAd placeholder() {
        return new NativeAd() {
            public String getHeadline() { return "AD"; }
            public String getBody() { return ""; }
            public String getCallToAction() { return "OPEN"; }
            public Double getStarRating() { return null; }
            public Image getIcon() {
                return new Image() {
                    public Drawable getDrawable() { return new ColorDrawable(Color.LTGRAY); }
                };
            }
            public MediaContent getMediaContent() {
                return new MediaContent() {
                    public float getAspectRatio() { return 16f / 9f; }
                    public Drawable getMainImage() { return new ColorDrawable(Color.LTGRAY); }
                    public boolean hasVideoContent() { return false; }
                };
            }
            public void destroy() {}
        };
    }
}
