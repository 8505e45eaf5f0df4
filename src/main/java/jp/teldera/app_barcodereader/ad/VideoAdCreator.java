/*
 * Factory base for video ads; the one-argument create passes a null listener to the abstract form.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public abstract class VideoAdCreator {
    public final VideoAdProduct create(Activity activity) {
        return create(activity,null);
    }
    public abstract VideoAdProduct create(Activity activity, VideoAdEventListener listener);
}
