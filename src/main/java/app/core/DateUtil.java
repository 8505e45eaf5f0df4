/*
 * Formats and parses dates with fixed patterns and English month and day names. formatUtc,
 * formatMinute and formatGmt pin the zone, while format, parse and their wrappers use the device's
 * default zone. The same instant can therefore render differently across devices. A new
 * SimpleDateFormat is built per call, so no instance of that non-thread-safe class is shared.
 */
package app.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtil {
    public static String formatUtc(Date date, String format) {
        DateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static String formatMinute(Date date) {
        return formatUtc(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatGmt(Date date) {
        DateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The pattern has no zone field, so the literal " GMT" suffix is appended after formatting
        // in that zone.
        return sdf.format(date) + " GMT";
    }

    public static String format(Date date, String format) {
        DateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(date);
    }

    public static String formatWithZone(Date date) {
        // Z yields an RFC 822 offset, so the output is 14 digits followed by something like +0000.
        return format(date, "yyyyMMddHHmmssZ");
    }

    public static String formatDay(Date date) {
        return format(date, "yyyyMMdd");
    }

    public static String formatCompact (Date date) {
        return format(date, "yyyyMMddHHmm");
    }

    public static Date parse(String text, String format) throws ParseException {
        DateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing; ParseException comes only when the start of the text cannot be read.
        return sdf.parse(text);
    }

    public static Date parseDay(String text) throws ParseException {
        return parse(text, "yyyyMMdd");
    }

    public static Date parseMinute(String text) throws ParseException {
        return parse(text, "yyyyMMddHHmm");
    }

    public static Date addOneYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // If the target year lacks that day of the month, Calendar clamps to the month's last day.
        cal.add(Calendar.YEAR, 1);
        return cal.getTime();
    }
}
