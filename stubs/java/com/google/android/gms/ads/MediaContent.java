/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    float getAspectRatio();

    Drawable getMainImage();

    boolean hasVideoContent();
}
