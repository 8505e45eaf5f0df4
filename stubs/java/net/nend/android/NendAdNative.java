/* Stand-in for the nend SDK (net.nend.android, not served here): only the members the app calls. */
package net.nend.android;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

/** The stand-in's native ad: plain "AD" texts and no images to fetch. */
public class NendAdNative {
    public enum AdvertisingExplicitly {
        AD("広告");

        private final String text;

        AdvertisingExplicitly(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception e);
    }

    NendAdNative() {
    }

    public String getPromotionName() { return ""; }

    public String getTitleText() { return "AD"; }

    public String getContentText() { return ""; }

    public String getActionText() { return "OPEN"; }

    public String getAdImageUrl() { return null; }

    public String getLogoImageUrl() { return null; }

    public void downloadAdImage(Callback callback) {
        callback.onFailure(new IllegalStateException("no ad image"));
    }

    public void downloadLogoImage(Callback callback) {
        callback.onFailure(new IllegalStateException("no logo image"));
    }

    public void activate(View view, TextView prView) {
    }
}
