/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
