package jp.teldera.app_barcodereader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 時刻文字列のユーティリティ
 * GMT 時刻は "yyyy-MM-dd'T'HH:mm:ssZ" (例: 2013-12-15T13:35:51+0000)
 */
public class TimeUtil {

	private static final String GMT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	private static SimpleDateFormat gmtFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(GMT_FORMAT, Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf;
	}

	/**
	 * 現在時刻 (GMT)
	 */
	public static String getGMT() {
		return gmtFormat().format(new Date());
	}

	/**
	 * タイムゾーンの表記を揃える: "+09:00" は "+0900"、"Z" は "+0000" に
	 */
	public static String orderTimezone(String time) {
		if (time == null) {
			return null;
		}
		if (time.endsWith("Z")) {
			return time.substring(0, time.length() - 1) + "+0000";
		}
		return time.replaceFirst("([+-]\\d+):(\\d\\d)$", "$1$2");
	}

	/**
	 * GMT 時刻 => 表示用のローカル日時 (yyyy/MM/dd HH:mm)。読めない値はそのまま返す
	 */
	public static String getDateFromGMT(String gmt) {
		try {
			Date date = gmtFormat().parse(orderTimezone(gmt));
			return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(date);
		} catch (Exception e) {
			return gmt;
		}
	}

	/**
	 * 現在のローカル日時 (yyyyMMddHHmmss)
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	/**
	 * 指定時刻 (GMT 時刻) を過ぎていれば true
	 */
	public static boolean isExpired(String time) throws ParseException {
		Date limit = gmtFormat().parse(orderTimezone(time));
		return new Date().after(limit);
	}

	public static Calendar getCalendarBy_yyyymmddhhMM(String time) {
		return getCalendar(time, "yyyyMMddHHmm");
	}

	public static Calendar getCalendarBy_yyyymmdd(String time) {
		return getCalendar(time, "yyyyMMdd");
	}

	private static Calendar getCalendar(String time, String format) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat(format, Locale.getDefault()).parse(time));
			return cal;
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}
}
