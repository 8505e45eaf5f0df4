/*
 * Handles an alarm tick for local notifications. It scans every enabled time entry of every
 * registered event and posts a status-bar notification for each entry whose time has come. It then
 * asks LocalNotifyManager to reschedule. The class is not a BroadcastReceiver itself; the public
 * parent field holds one, and onReceive has to be called by other code.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.teldera.app_barcodereader.notify.LocalNotifications;
import jp.teldera.app_barcodereader.notify.LocalNotificationsParam;
import jp.teldera.app_barcodereader.notify.LocalNotifyManager;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;

public class LocalNotifyReceiver {
	public BroadcastReceiver parent;

	public void onReceive(Context context, Intent intent) {
LogUtil.st(">>alerm event");

    	//通知が発行されたかどうかを判定する判定値
    	boolean isNotified = false;
		//全イベントを走査
    	for(LocalNotificationsParam localNotificationsParam: LocalNotifyManager.getInstance().getLocalNotify()) {
    		//1イベントの中の時刻イベントをすべて走査
    		//また0件時は走査しない
        	for(int count=0;count<localNotificationsParam.getNotifyCount();count++) {
        		//ステータスが有効な場合のみ
        		if(localNotificationsParam.isEnable(count)) {
        			boolean isNotifyTime = localNotificationsParam.isNotifyTime(count);
        			LogUtil.st(String.format("%d のイベントは成り立ちますか; %s", count, isNotifyTime));
        			// The notification content is read before destroy(count) removes the entry, so
        			// this order must be kept.
        			if(isNotifyTime) {
	        			//通知情報組み立て
	    		    	LocalNotifications notification = localNotificationsParam.getLocalNotifications(count);
	
	    		    	//1回通知したら削除
	    		    	localNotificationsParam.destroy(count);
	
	    		    	//ステータスバーへ表示
	    		    	NotificationUtil.notifyLocalStatusbar(context, localNotificationsParam.iconitId ,notification.getMessage(), localNotificationsParam.caption, localNotificationsParam.type);
	
	    		    	// True if at least one notification went out in this pass. The value is
	    		    	// passed to updateLocalNotifyTimer below.
	    		    	isNotified = true;
	        		}
        		}
        	}
    	}
		//通知タイマメソッドを呼ぶ
	    LocalNotifyManager.getInstance().updateLocalNotifyTimer(isNotified);
	}
}
