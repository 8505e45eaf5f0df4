/*
 * Factory base for reward ads; the one-argument create passes a null listener to the abstract
 * form.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

public abstract class RewardAdCreator {
    public static final int ERRCODE_NOTINITIALIZE = -1;
    public final RewardAdProduct create(Activity activity) {
        return create(activity,null);
    }
    public abstract RewardAdProduct create(Activity activity, RewardAdEventListener listener);
}
