/* Stand-in for the nend SDK (net.nend.android, not served here): only the members the app calls. */
package net.nend.android;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

/** One interstitial at a time (static, as in the real SDK): loadAd reports to the listener, showAd uses the loaded ad up. */
public final class NendAdInterstitial {
    public enum NendAdInterstitialStatusCode { SUCCESS, FAILED_AD_REQUEST }

    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS, AD_LOAD_INCOMPLETE, AD_DOWNLOAD_INCOMPLETE
    }

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode statusCode);
    }

    private static OnCompletionListener listener;
    private static boolean loaded;

    private NendAdInterstitial() {}

    public static void loadAd(Context context, String apiKey, int spotId) {
        loaded = false;
        StandIn.post(() -> {
            loaded = StandIn.fill;
            if (listener != null) listener.onCompletion(loaded ? NendAdInterstitialStatusCode.SUCCESS : NendAdInterstitialStatusCode.FAILED_AD_REQUEST);
        });
    }

    public static void setListener(OnCompletionListener completionListener) {
        listener = completionListener;
    }

    public static NendAdInterstitialShowResult showAd(Activity activity) {
        if (!loaded) return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        loaded = false;
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
