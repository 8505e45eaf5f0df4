/*
 * Receiver that turns each relayed callback, or a five-second timeout, into one onResult call with
 * a type code. start must run before any callback arrives, since every callback cancels the
 * timeout through handler.
 */
package jp.teldera.app_barcodereader;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.messaging.RemoteMessage;

abstract public class FCMReceiverEx implements FCMReceiver {
	public Handler handler;
	static public final int REGISTERD = 0; 
	static public final int UNREGISTERD = 1; 
	static public final int ERROR = 2; 
	static public final int MESSAGE = 3; 
	static public final int TIMEOUT = 4; 
	
	public void onRegistered(Context context, String registrationId) {
		handler.removeCallbacks(timeout);
		onResult(REGISTERD, context, registrationId);
	}

	public void onUnregistered(Context context, String registrationId) {
		handler.removeCallbacks(timeout);
		onResult(UNREGISTERD, context, registrationId);
	}

	public void onError(Context context, String registrationId) {
		handler.removeCallbacks(timeout);
		onResult(ERROR, context, registrationId);
	}
	
	public void onMessage(Context context, RemoteMessage message) {
		handler.removeCallbacks(timeout);
		// Messages report only their type; the message itself is not passed on, so registrationId
		// is null.
		onResult(MESSAGE, context, null);
	}
	
	public abstract void onResult(int type, Context context, String registrationId);
	
	public Runnable timeout = new Runnable(){

		public void run() {
			onTimeout();
		}};
	
	public void onTimeout(){
		handler.removeCallbacks(timeout);
		onResult(TIMEOUT, null, null);
	}
	
	/**
	 * A null handler is replaced by a new Handler on the calling thread's looper, and the timeout
	 * then runs on that looper.
	 */
	public void start(Handler handler){
		if (handler==null)
			handler = new Handler();
		this.handler = handler;
		this.handler.postDelayed(timeout, 5*1000L);
	}
}
