/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads.initialization;

/** Every adapter here is the stand-in itself, which is always ready. */
public class InitializationStatus {
}
