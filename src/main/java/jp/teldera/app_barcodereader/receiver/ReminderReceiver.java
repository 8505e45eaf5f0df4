/*
 * Posts one of three reminder notifications, chosen by the int extra "type": EAN-128 history,
 * stamp rally or point mission. A missing type falls back to TYPE_EAN128, and an unknown value
 * does nothing. The stamp rally and point mission handlers check the settings again at delivery,
 * so turning a feature off stops an alarm that is already scheduled.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;

public class ReminderReceiver extends BroadcastReceiver {
	/**
	 * Values of the "type" extra. Senders must use the same numbers.
	 */
	public static final int TYPE_EAN128 = 1;
	public static final int TYPE_STAMPRALLY = 2;
	public static final int TYPE_POINTMISSION = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("type", TYPE_EAN128);
		LogUtil.s(ReminderReceiver.class.getSimpleName() + "#onReceive : type=" + type);
		switch (type) {
		case TYPE_EAN128:
			handleEan128Reminder(context, intent);
			break;
		case TYPE_STAMPRALLY:
			handleStamprallyReminder(context);
			break;
		case TYPE_POINTMISSION:
			handlePointMissionReminder(context);
			break;
		}
	}

	private void handleEan128Reminder(Context context, Intent intent) {
		String mJsonData = intent.getStringExtra("Icon");
		// An EAN-128 reminder needs the icon as JSON in the "Icon" extra; without it nothing is
		// shown.
		if (mJsonData == null || mJsonData.isEmpty()) {
			return;
		}
		LogUtil.s("AlarmBroadcastReceiver / onReceive() pid=" + android.os.Process.myPid());
        System.out.print("データ受信");
		Gson gson = new Gson();
		BaseIconV4 mBaseIcon = gson.fromJson(mJsonData,BaseIconV4.class);
		//表示中のリマインダから同じリクエストコードのものを取得しなおす
		ArrayList<BaseIconV4> disp = EanHistoryManager.getInstance().getDispReminder();
		// Replaces the decoded icon with the one EanHistoryManager currently shows under the same
		// request code, so edits made after scheduling are used. If several match, the last one
		// wins. If none match, the JSON copy is kept.
		for(int i=0;i<disp.size();i++){
			if(disp.get(i).getReminderRequestCode() == mBaseIcon.getReminderRequestCode()) {
				mBaseIcon = disp.get(i);
			}
		}
		// The title is the app name, a full-width colon and the reminder title. For example, app
		// name X and title Y give X：Y.
		NotificationUtil.notifyEan128Reminder(context, mBaseIcon,MyApplication.getResourceString(R.string.app_name)+"："+mBaseIcon.getReminderTitle() ,MyApplication.getResourceString(R.string.ean128_reminder_notice_title));
	}

	private void handleStamprallyReminder(Context context) {
		StamprallyManager manager = StamprallyManager.getInstance();
		if (SettingsV4.getInstance().getStamprallyShow() && SettingsV4.getInstance().getStamprallyReminderInterval() > 0) {
			if (null != manager.getEventId() && manager.getCount() < StamprallyManager.getMaxCount()) {
				NotificationUtil.notifyStamprallyReminder(context);
			}
		}
	}

	private void handlePointMissionReminder(Context context) {
		if (SettingsV4.getInstance().getPointMissionShow() && SettingsV4.getInstance().getPointMissionAgree() && SettingsV4.getInstance().getPointMissionReminder()) {
			NotificationUtil.notifyPointMissionReminder(context);
		}
	}
}
