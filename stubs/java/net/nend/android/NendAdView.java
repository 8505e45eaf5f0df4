/* Stand-in for the nend SDK (net.nend.android, not served here): only the members the app calls. */
package net.nend.android;

import android.content.Context;
import android.widget.RelativeLayout;

import standin.StandIn;

/** A 320x50 banner: a load puts the plain placeholder view in and calls onReceiveAd. */
public class NendAdView extends RelativeLayout {
    public enum NendError {
        FAILED_AD_REQUEST("Failed to Ad request.");

        private final String message;

        NendError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private NendAdListener listener;
    private NendError nendError;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (listener == null) return;
            if (!StandIn.fill) {
                nendError = NendError.FAILED_AD_REQUEST;
                listener.onFailedToReceiveAd(this);
                return;
            }
            nendError = null;
            removeAllViews();
            addView(StandIn.placeholder(getContext(), 320, 50));
            listener.onReceiveAd(this);
        });
    }

    public NendError getNendError() {
        return nendError;
    }

    public void pause() {}

    public void resume() {}
}
