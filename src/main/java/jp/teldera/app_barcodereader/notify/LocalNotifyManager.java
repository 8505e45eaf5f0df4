/*
 * Keeps the saved notification batches keyed by their ID and drives one recurring check through
 * AlarmManager. Registering a batch stores it, saves the map to local storage and schedules a
 * broadcast at the next five-minute boundary. Each later call of updateLocalNotifyTimer(true)
 * drops batches with no enabled event left, saves, and reschedules only while some remain. The map
 * is loaded once in the constructor, and every save writes the whole map.
 */
package jp.teldera.app_barcodereader.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.ReceiverProxy;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/*
 * 通知イベント管理
 *
 * 1.通知イベントがある場合：アラームを設定して、イベント通知を受け取れるようにする
 * 2.通知イベントがない場合：アラームを設定しないようにする
 *
 * 4.イベントが全て終了した場合：アラームを設定しないようにする
 *
 */

public class LocalNotifyManager {

	public static LocalNotifyManager manager = null;
	public static synchronized LocalNotifyManager getInstance() {
		if (manager == null) {
			manager = new LocalNotifyManager();
		}
		return manager;
	}

	private HashMap<String, LocalNotificationsParam> local_notify_param; // 通知イベント一覧

	/**
	 * Read when the class is first loaded, so MyApplication must already exist. The same action is
	 * set on every intent, so scheduling, checking and cancelling all match one PendingIntent.
	 */
	public static final String ALERM_ACTION = MyApplication.getMyApplication().getPackageName(); // 受取アクション名
	public static final int LOCAL_NOTIFY_TIMER_MINUTE = 5; // 5分間隔で行う

	// コンストラクタ
	public LocalNotifyManager() {
		load();
	}

	// ローカル通知イベント用タイマの登録
	// イベント一覧に通知イベントを登録
	public synchronized void registLocalNotifyTimer(LocalNotificationsParam params) {
		// 受信した通知イベント情報をローカル通知イベント一覧に保存
		local_notify_param.put(params.iconitId, params);
		// A batch with the same ID replaces the earlier one before the map is saved and the alarm
		// set.
		save();
		updateLocalNotifyTimer(false);
	}

	// ローカル通知イベント用タイマの削除
	public void removeLocalNotifyTimer(String callback) {
		if (local_notify_param.containsKey(callback)) {
			local_notify_param.remove(callback);
			save();
		}
	}

	// 登録済みの通知イベント一覧を取得する
	public synchronized ArrayList<LocalNotificationsParam> getLocalNotify() {
		ArrayList<LocalNotificationsParam> ret = new ArrayList<LocalNotificationsParam>();
		for (String key : local_notify_param.keySet()) {
			ret.add(local_notify_param.get(key));
		}

		return ret;
	}

	// 対象アイコンイットに関する　通知イベント一覧を取得する
	public synchronized ArrayList<LocalNotifications> getLocalNotify(String iconitId) {
		ArrayList<LocalNotifications> ret = new ArrayList<LocalNotifications>();
		for (String key : local_notify_param.keySet()) {
			LogUtil.s("haNotify iconitId: " + key);
			if (key.equals(iconitId)) {
				ret.addAll(local_notify_param.get(key).notifications);
			}
		}

		return ret;
	}

	// タイマの時間を調整する
	public boolean updateLocalNotifyTimer(boolean commit) {
		if (commit) {
			LogUtil.s(">>commitモード");
			// 有効なイベントが残っていない通知イベントを取り除く
			for (Iterator<String> cur = local_notify_param.keySet().iterator(); cur.hasNext();) {
				String key = cur.next();
				LocalNotificationsParam n = local_notify_param.get(key);
				if (!n.hasEanbleNotify()) {
					LogUtil.s(n.iconitId + " の通知イベントはすべて終了しました");
					cur.remove();
				}
			}

			save();

			// 全てのイベントが破棄された場合は、タイマーを設定せずに終了
			if (local_notify_param.size() == 0) {
				LogUtil.s("全てのイベントが終了したので、アラームを完全終了します");
				return false;
			}
		}

		int retime = 0;

		// タイマの更新　いままで 5で割れる数字に切り捨て
		Calendar now = Calendar.getInstance();
		int nowmin = now.get(Calendar.MINUTE);
		int nowsec = now.get(Calendar.SECOND);
		// nowmin % 5 is 0 to 4, so nextmin is always 1 to 5 minutes.
		int nextmin = LOCAL_NOTIFY_TIMER_MINUTE - ( nowmin % LOCAL_NOTIFY_TIMER_MINUTE );
		LogUtil.s(String.format("約 %d 分後にイベントを発生させます", nextmin));

		if (nextmin > 0) {
			// Seconds already past in the minute are taken off so the alarm lands on the boundary.
			// At 10:07:20, nextmin is 3 and the delay is 180000 - 20000 = 160000 ms, giving
			// 10:10:00; at 10:10:00 the delay is a full 300000 ms.
			nextmin = ( nextmin * ( 60 * 1000 ) ) - ( nowsec * 1000 );
			LogUtil.s(String.format("約 %d 秒後にイベントを発生させます", (nextmin/1000)));
			retime = nextmin;
		}

		// タイマーの設定
		native_registTimerMilliSecond(retime);

		return true;
	}

	// 全ての通知イベントを破棄する
	public void destroy() {
		synchronized (this) {
			local_notify_param.clear();
			save();
		}
		clearTimer();
	}

	// 分単位でタイマーを設定する
	public void native_registTimer(int milliSecond) {
		// The argument counts minutes, which are turned into milliseconds here; for example, 5
		// becomes 300000.
		long ms = milliSecond * 60 * 1000;
		native_registTimerMilliSecond(ms);
	}

	public void native_registTimerMilliSecond(long milliSecond) {
		MyApplication app = MyApplication.getMyApplication();

		// 10ms後を基準にアラームを設定
		long time = System.currentTimeMillis() + 10;

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// 指定時間(秒単位)だけ次回実行を送らせる
		cal.add(Calendar.SECOND, (int)(milliSecond/1000));

		// イベント発生時に受け取るインテント
		Intent gotIntent = ReceiverProxy.createTimeReceiverIntent(app);
		gotIntent.setAction(ALERM_ACTION);
		// Request code 0 with this action and FLAG_CANCEL_CURRENT replaces any earlier
		// PendingIntent, so only one alarm stays pending.
		PendingIntent pintent = PendingIntent.getBroadcast(app, 0, gotIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE // 毎回再作成
				);

		AlarmManager alarmManager = (AlarmManager) MyApplication.getMyApplication().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pintent);
	}

	// ローカル通知イベントが存在するかチェック
	public boolean hasNotifyEvents() {
		int size = 0;
		synchronized (this) {
			size = local_notify_param.size();
		}

		return size == 0 ? false : true;
	}

	// タイマーが登録済みかどうかを取得
	static public boolean hasTimer() {
		MyApplication app = MyApplication.getMyApplication();

		Intent gotIntent = ReceiverProxy.createTimeReceiverIntent(app);
		gotIntent.setAction(ALERM_ACTION);
		// FLAG_NO_CREATE returns null instead of creating one, so this only tests whether a
		// matching PendingIntent exists.
		PendingIntent pintent = PendingIntent.getBroadcast(app, 0, gotIntent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
				);
		if (pintent == null) {
			// タイマーがすでに存在しない場合
			LogUtil.s(">>AlermServece は存在していません");
			return false;
		} else {
			// タイマーすでに存在する場合
			LogUtil.s(">>AlermServece は存在しています");
			return true;
		}
	}

	// タイマーのクリア
	public void clearTimer() {
		MyApplication app = MyApplication.getMyApplication();

		// イベント発生時に受け取るインテント
		Intent gotIntent = ReceiverProxy.createTimeReceiverIntent(app);
		gotIntent.setAction(ALERM_ACTION);
		PendingIntent pintent = PendingIntent.getBroadcast(app, 0, gotIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE // 毎回再作成
				);

		AlarmManager alarmManager = (AlarmManager) MyApplication.getMyApplication().getSystemService(Context.ALARM_SERVICE);
		// Cancelling needs a PendingIntent matching the scheduled one, hence the same intent,
		// action and request code.
		alarmManager.cancel(pintent);
	}

	// 保存しているローカル通知を読み込み
	public void load() {
		try {
			local_notify_param = LocalStorageV4.readNotifyEvents();
		} catch (Exception e) {

		}
		// A failed or empty read leaves the map null, so an empty map is used to keep later calls
		// from failing.
		if (local_notify_param == null) {
			local_notify_param = new HashMap<String, LocalNotificationsParam>();
		}
	}

	// 保存しているローカル通知を保存
	public void save() {
		try {
			// Write errors are ignored, so after a failure the in-memory map may differ from
			// storage.
			LocalStorageV4.writeNotifyEvents(local_notify_param);
		} catch (Exception e) {

		}
	}
}
