/*
 * Logs every broadcast it receives. For ACTION_MY_PACKAGE_REPLACED, which Android sends to an app
 * after it is updated, it reschedules the local notification timer the same way DeviceBootReceiver
 * does, or logs that no events remain.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.Context;
import android.content.Intent;

import jp.teldera.app_barcodereader.notify.LocalNotifyManager;
import jp.teldera.app_barcodereader.util.LogUtil;

public class IconitUpdateReceiver extends BaseReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    LogUtil.st("iconit がアップデートされました。");
	    LogUtil.out("iconit がアップデートされました。");
	    // Calling equals on the constant means a null action just fails the test instead of
	    // throwing.
	    if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
	    	if(LocalNotifyManager.getInstance().hasNotifyEvents()) {
	    		LocalNotifyManager.getInstance().updateLocalNotifyTimer(false);
	    	} else {
	    		LogUtil.out("=>notify event is empty. alerm is success exit.");
	    		LogUtil.st("=>notify event is empty. alerm is success exit.");
	    	}
	    }
	}
}
