/*
 * Builds an explicit Intent addressed to TimerReceiver for the given context.
 */
package jp.teldera.app_barcodereader;

import android.content.Context;
import android.content.Intent;

public class ReceiverProxy {
	public static Intent createTimeReceiverIntent(final Context context) {
		return new Intent(context, TimerReceiver.class);
	}
}
