/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The error the stand-in reports when a request is not filled. */
    static final LoadAdError NO_FILL = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
