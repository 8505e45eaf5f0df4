/*
 * When its broadcast arrives, restarts the local notification timer through LocalNotifyManager
 * with false if events remain. Otherwise it only logs that there is nothing to schedule.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.Context;
import android.content.Intent;

import jp.teldera.app_barcodereader.notify.LocalNotifyManager;
import jp.teldera.app_barcodereader.util.LogUtil;

public class DeviceBootReceiver extends BaseReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
    	if(LocalNotifyManager.getInstance().hasNotifyEvents()) {
    		LocalNotifyManager.getInstance().updateLocalNotifyTimer(false);
    	} else {
    		LogUtil.out("=>notify event is empty. alerm is success exit.");
    		LogUtil.st("=>notify event is empty. alerm is success exit.");
    	}
	}
}
