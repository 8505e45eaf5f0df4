/*
 * Base for video ad instances, which report load state, show with a Handler and Activity, and keep
 * an error flag.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Handler;

public abstract class VideoAdProduct {
    public static final int ADNET_ADMOB=1;
    public abstract boolean isLoaded();
    public abstract boolean show(Handler handler, Activity activity);
    public abstract void destroy();
    public abstract int getAdNetwork();

    /**
     * Starts false; only subclasses can change or read it through the protected accessors.
     */
    private boolean isError = false;
    protected void setError(boolean error) {
        isError = error;
    }
    protected boolean isError() {
        return isError;
    }
}
