/* Stand-in for the nend SDK (net.nend.android, not served here): only the members the app calls. */
package net.nend.android;

import android.content.Context;

import standin.StandIn;

public class NendAdNativeClient {
    public enum NendError {
        FAILED_AD_REQUEST(340, "Failed to Ad request.");

        private final String message;

        NendError(int code, String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface Callback {
        void onSuccess(NendAdNative ad);

        void onFailure(NendError error);
    }

    private Runnable reload;

    public NendAdNativeClient(Context context, int spotId, String apiKey) {
    }

    public void loadAd(Callback callback) {
        StandIn.post(() -> {
            if (StandIn.fill) callback.onSuccess(new NendAdNative());
            else callback.onFailure(NendError.FAILED_AD_REQUEST);
        });
    }

    /** Loads again every interval until disableAutoReload. */
    public void enableAutoReload(long intervalMillis, Callback callback) {
        disableAutoReload();
        reload = new Runnable() {
            @Override
            public void run() {
                loadAd(callback);
                StandIn.postDelayed(this, intervalMillis);
            }
        };
        StandIn.postDelayed(reload, intervalMillis);
    }

    public void disableAutoReload() {
        if (reload != null) StandIn.cancel(reload);
        reload = null;
    }
}
