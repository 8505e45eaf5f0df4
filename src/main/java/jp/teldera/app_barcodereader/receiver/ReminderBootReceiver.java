/*
 * Re-registers reminder alarms from the current settings whenever its broadcast arrives. The stamp
 * rally reminder is set only if it is shown, the interval is positive, an event id exists and the
 * stamp count is below the maximum. The point mission reminder is set only if it is shown, agreed
 * to and enabled. These are the same checks ReminderReceiver makes before posting. Any exception
 * is printed and swallowed, so onReceive always returns normally.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class ReminderBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogUtil.s(ReminderBootReceiver.class.getSimpleName() + "#onReceive : action=" + intent.getAction());
			StamprallyManager manager = StamprallyManager.getInstance();
			if (SettingsV4.getInstance().getStamprallyShow() && SettingsV4.getInstance().getStamprallyReminderInterval() > 0) {
				if (null != manager.getEventId() && manager.getCount() < StamprallyManager.getMaxCount()) {
					// スタンプラリーのリマインダ
					AlarmUtil.settingStamprallyReminder(context, SettingsV4.getInstance().getStamprallyReminderInterval());
				}
			}
			if (SettingsV4.getInstance().getPointMissionShow() && SettingsV4.getInstance().getPointMissionAgree() && SettingsV4.getInstance().getPointMissionReminder()) {
				// ポイントミッションのリマインダ
				AlarmUtil.settingPointMissionReminder(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
