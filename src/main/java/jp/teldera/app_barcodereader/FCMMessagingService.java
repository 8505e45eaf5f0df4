/*
 * Concrete messaging service that logs lifecycle callbacks and relays them to a single statically
 * registered FCMReceiver, if one is set. A notification payload is shown in the status bar
 * directly, while a data payload goes through FCMParser and FCMRun; the raw message then reaches
 * the receiver as well.
 */
package jp.teldera.app_barcodereader;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;

public class FCMMessagingService extends FCMBaseMessagingService {
	/**
	 * Static so that registration from elsewhere in the app reaches whichever service instance
	 * Firebase creates; a later setReceiver replaces the earlier receiver.
	 */
	protected static FCMReceiver m_handler = null;

	public static void setReceiver(FCMReceiver handler){
		m_handler = handler;
	}
	public static void unsetReceiver(){
		m_handler = null;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		super.onDeletedMessages(context, total);
		LogUtil.st("onDeletedMessages: ");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		LogUtil.st("onRecoverableError: ");
		return false;
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		LogUtil.st("registration id: " + registrationId);
		if (m_handler!=null)
			m_handler.onRegistered(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		LogUtil.st(">>>>>>>>>>>>C2DM Unregistered");
		if (m_handler!=null)
			m_handler.onUnregistered(context, registrationId);
	}

	@Override
	public void onError(Context context, String errorId) {
		LogUtil.st("err:" + errorId);
		if (m_handler!=null)
			m_handler.onError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, RemoteMessage message) {
		// Any failure in parsing or notifying is printed and dropped, and the receiver call below
		// is then skipped too.
		try {
			// 通知ペイロード
			if (message.getNotification() != null) {
				LogUtil.s("FCMMessagingService#Message notification payload: " + message.getNotification());
				NotificationUtil.notifyFirebaseConsoleStatusbar(context, message);
			}
			// データペイロード
			else if (message.getData().size() > 0) {
				LogUtil.s("FCMMessagingService#Message data payload: " + message.getData());
				FCMRun.startNotify(context, FCMParser.parseFCMMessage(message));
			}
			// アプリ内でのメッセージ取得
			if ( m_handler!=null ){
				m_handler.onMessage(context, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
