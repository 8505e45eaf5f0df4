package events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the callback when the network comes (onBegin) and goes (onEnd).
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private final TaskCallback callback;

	public ConnectivityReceiver( TaskCallback callback ) {
		this.callback = callback;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		ConnectivityManager manager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		if ( network != null && network.isConnected() ) {
			callback.onBegin();
		} else {
			callback.onEnd();
		}
	}
}
