/*
 * Holds one batch of local notification events. The JSON-facing list of events is paired with two
 * parallel lists that init builds: each event's time in epoch milliseconds and an enabled flag.
 * Position i in notifications, datetimes and flags names the same event, so init must run before
 * destroy, isEnable or isNotifyTime. Events are disabled one by one, and hasEanbleNotify reports
 * whether any remain.
 */
package jp.teldera.app_barcodereader.notify;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

import net.arnx.jsonic.JSONHint;

public class LocalNotificationsParam implements Serializable {

	private static final long serialVersionUID = -7838553702339617246L;

	public String callback; // 通知イベント発生時に実行させる JavaScript 関数名
	public String type; // 機能分別
	public String iconitId; // アイコンイットID
	public String caption; // アイコンイット名称
	public ArrayList<LocalNotifications> notifications;

	/**
	 * JSONIC skips these lists, so after decoding from JSON they stay empty until init fills them.
	 */
	@JSONHint(ignore=true)
	public ArrayList<Long> datetimes = new ArrayList<Long>();
	@JSONHint(ignore=true)
	public ArrayList<Boolean> flags = new ArrayList<Boolean>();

	// 初期化
	public void init() {
		if (notifications == null) {
			return;
		}

		for (LocalNotifications e : notifications) {
			// TimeUtil turns each time string into a Calendar, which is kept as epoch
			// milliseconds.
			Calendar cal = TimeUtil.getCalendarBy_yyyymmddhhMM(e.datetime);
			datetimes.add(new Long(cal.getTimeInMillis()));
			flags.add(true);
		}
	}

	// ローカル通知イベントを取得する
	public LocalNotifications getLocalNotifications(int pos) {
		if (notifications != null) {
			if (pos < getNotifyCount()) {
				return notifications.get(pos);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public boolean hasNotifications() {
		if (notifications != null && notifications.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getNotifyCount() {
		if (notifications == null) {
			return 0;
		} else {
			return notifications.size();
		}
	}

	// 指定イベントを破棄状態にする
	public void destroy(int pos) {
		if (pos >= getNotifyCount()) {
			return;
		}

		flags.set(pos, false);
	}

	// 現在でも有効なイベントがあるかどうか調べる
	public boolean hasEanbleNotify() {
		// Scans flags rather than notifications, so before init it finds nothing and returns
		// false.
		for (int i = 0; i < flags.size(); i++) {
			if (isEnable(i) == true) {
				return true;
			}
		}
		return false;
	}

	// 指定イベントの有効無効
	public boolean isEnable(int pos) {
		if (pos >= getNotifyCount()) {
			return false;
		}
		return flags.get(pos);
	}

	// 指定イベントの時間がきているか
	public boolean isNotifyTime(int pos) {
		if (pos >= getNotifyCount()) {
			return false;
		}

		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(datetimes.get(pos));

			// イベント登録時刻(GMT)
			Date date = cal.getTime();
			// The stored instant is formatted as a GMT string and parsed back by compare; the
			// pattern has no milliseconds, so sub-second parts are dropped.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
			TimeZone cbjTz = TimeZone.getTimeZone("GMT");
			sdf2.setTimeZone(cbjTz);
			LogUtil.s("イベント時刻(GMT): " + sdf2.format(date));

			// A result of zero or more means now is at or after the event time. Any exception,
			// such as a missing datetimes entry, ends in false.
			if (compare(sdf2.format(date)) >= 0) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	// 現在時刻とイベント時刻を比較して差分を返却
	static public long compare(String baseTime) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		TimeZone cbjTz = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(cbjTz);

		Date baseDate = sdf.parse(baseTime);
		Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();

		// 現在時刻(GMT)
		LogUtil.s("　　現在時刻(GMT): " + sdf.format(now));

		// Whole seconds from baseTime to now, positive once the event time has passed; for
		// example, an event at 10:00:00 checked at 10:01:30 gives 90.
		return ((now.getTime() - baseDate.getTime()) / 1000);
	}
}
