/*
 * Schedules and cancels reminder broadcasts to ReminderReceiver through AlarmManager. There are
 * three kinds: a one-shot alarm at 10:00 on a given date carrying a JSON icon (type 1), a 10:00
 * alarm repeating every N days (type 2, request code 1), and a daily 21:00 alarm (type 3, request
 * code 2). Cancelling rebuilds a PendingIntent with the same receiver class and request code;
 * extras are ignored when PendingIntents are matched, so a bare Intent finds the scheduled one.
 * All request codes share one space, so an EAN128 reminder given code 1 or 2 would replace the
 * stamp-rally or point-mission alarm.
 */
package jp.teldera.app_barcodereader.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.receiver.ReminderReceiver;

public class AlarmUtil {
    /**
     * Fixed request code used both when scheduling and when cancelling the stamp-rally reminder.
     */
    public static final int REQUESTCODE_STAMPRALLY = 1;
    public static final int REQUESTCODE_POINTMISSION = 2;

    /**
     * EAN128リマインダ(指定日の10時にリマインド)
     *
     * @param reminderRequestCode 既存リマインダがあれば上書き
     */
    public static void settingEan128Reminder(final Context _context, int year, int month, int day, final BaseIconV4 icon, final int reminderRequestCode) {
        if (_context == null || icon == null) {
            return;
        }

        try {
            Calendar calendar = Calendar.getInstance();
            // Resetting to the epoch clears every field, including MILLISECOND, so the trigger is
            // exactly 10:00:00.000; callers pass a 1-based month, so month 3 becomes Calendar
            // value 2 (March).
            calendar.setTimeInMillis(0);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // 通知のIntentを作成（Intent > PendingIntent > Alarm）
            Intent intent = new Intent(_context, ReminderReceiver.class);
            // The "type" extra separates the three reminders this class schedules: 1 EAN128, 2
            // stamp rally, 3 point mission.
            intent.putExtra("type", 1);
            // The icon travels as a Gson JSON string, because the extra has to be a plain value.
            intent.putExtra("Icon", new Gson().toJson(icon));
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code, and AlarmManager replaces an alarm with an equal PendingIntent, so
            // calling again reschedules rather than duplicates; FLAG_IMMUTABLE is required on
            // newer Android versions.
            PendingIntent sender = PendingIntent.getBroadcast(
                    _context, reminderRequestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 通知(1回のみ)を設定する
            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // A trigger time already in the past fires immediately; set() is inexact on modern
                // Android, so delivery may come somewhat after 10:00.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
        } catch (Exception e) {
            // Failures are only printed; the void return gives the caller no sign of them.
            e.printStackTrace();
        }
    }


    /**
     * スタンプラリーリマインダ(以後daysで指定した日数ごとに10時にリマインド)
     */
    public static boolean settingStamprallyReminder(final Context _context, int days) {
        // Rejects a days value below 1, which would give a zero or negative repeat interval.
        if (_context == null || days < 1) {
            return false;
        }

        try {
            // Starts from the current date and only moves the time of day, so the first trigger is
            // today or tomorrow.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // 現在時刻が10時を超えていれば明日の10時とする
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            LogUtil.out("StamprallyReminder : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime()));

            // 通知のIntentを作成（Intent > PendingIntent > Alarm）
            Intent intent = new Intent(_context, ReminderReceiver.class);
            intent.putExtra("type", 2);

            PendingIntent sender = PendingIntent.getBroadcast(
                    _context, REQUESTCODE_STAMPRALLY, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 通知(繰り返し)を設定する
            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // The 1000L makes the arithmetic long, so days=30 gives 2,592,000,000 ms without
                // int overflow; the interval is fixed in milliseconds, so a daylight-saving change
                // shifts the wall-clock time.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), days * (24 * 3600 * 1000L), sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception makes the method report false; true only means scheduling raised
            // nothing.
            return false;
        }
        return true;
    }


    /**
     * ポイントミッションリマインダ(毎日21時にリマインド)
     */
    public static boolean settingPointMissionReminder(final Context _context) {
        if (_context == null) {
            return false;
        }

        try {
            Calendar calendar = Calendar.getInstance();
            // Same flow as the stamp-rally reminder, but fixed at 21:00 and repeating every 24
            // hours.
            calendar.set(Calendar.HOUR_OF_DAY, 21);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // 現在時刻が21時を超えていれば明日の21時とする
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            LogUtil.out("PointMissionReminder : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime()));

            // 通知のIntentを作成（Intent > PendingIntent > Alarm）
            Intent intent = new Intent(_context, ReminderReceiver.class);
            intent.putExtra("type", 3);

            PendingIntent sender = PendingIntent.getBroadcast(
                    _context, REQUESTCODE_POINTMISSION, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 通知(繰り返し)を設定する
            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (24 * 3600 * 1000L), sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * リマインダ削除
     */
    public static void reminderDelete(final Context _context, final int reminderRequestCode) {
        if (_context == null) {
            return;
        }

        AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

        // The public overload only looks up AlarmManager; the private one does the matching and
        // cancelling.
        reminderDelete(_context, reminderRequestCode, am);
    }


    /**
     * リマインダ削除
     */
    private static void reminderDelete(final Context _context, final int reminderRequestCode, final AlarmManager am) {
        if (_context == null || am == null) {
            return;
        }

        try {
            // No extras are needed, because matching uses the component and request code, not
            // extras.
            Intent intent = new Intent(_context, ReminderReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(
                    _context, reminderRequestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Removes every alarm whose PendingIntent matches this one.
            am.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 全リマインダ削除(EAN128リマインダ, スタンプラリーリマインダ, ポイントミッション通知)
     */
    public static void reminderDeleteAll(final Context _context) {
        if (_context == null) {
            return;
        }

        AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // API 34 added AlarmManager.cancelAll, which drops all of this app's alarms at once, so no
        // per-code walk is needed.
        if (Build.VERSION.SDK_INT >= 34) {
            am.cancelAll();
            return;
        }

        // EAN128リマインダ削除
        ArrayList<BaseIconV4> iconV4ArrayList = EanHistoryManager.getInstance().getDispReminder();
        if (iconV4ArrayList != null) {
            for (BaseIconV4 icon : iconV4ArrayList) {
                reminderDelete(_context, icon.getReminderRequestCode(), am);
            }
        }

        // "スタンプラリーリマインダ"と"ポイントミッションリマインダ"削除
        reminderDelete(_context, REQUESTCODE_STAMPRALLY, am);
        reminderDelete(_context, REQUESTCODE_POINTMISSION, am);
    }
}
