/*
 * Base for reward ad instances, with ids and format strings for each network and an error flag
 * that subclasses keep.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Handler;

public abstract class RewardAdProduct {
    public static final int ADNET_ADMOB=1;
    public static final int ADNET_LEVELPLAY=3;

    public static final String FORMAT_ADMOB = "admob";
    public static final String FORMAT_LEVELPLAY = "unityads";

    public abstract boolean isLoaded();
    public abstract boolean show(Handler handler, Activity activity);
    public abstract void destroy();
    public abstract int getAdNetwork();


    /**
     * Starts false, and only subclasses can set or read it.
     */
    private boolean isError = false;
    protected void setError(boolean error) {
        isError = error;
    }
    protected boolean isError() {
        return isError;
    }
}
