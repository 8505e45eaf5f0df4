/*
 * BroadcastReceiver whose onReceive does nothing; subclasses override it.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
