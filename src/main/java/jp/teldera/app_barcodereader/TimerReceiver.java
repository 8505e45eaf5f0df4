/*
 * Passes each received broadcast to a new LocalNotifyReceiver, which is given this receiver as its
 * parent and handles the intent.
 */
package jp.teldera.app_barcodereader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.teldera.app_barcodereader.receiver.LocalNotifyReceiver;

public class TimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final LocalNotifyReceiver receiver = new LocalNotifyReceiver();
		receiver.parent = this;
		receiver.onReceive(context, intent);
	}

}
