/*
 * Tagged logger that sends DEBUG and ERROR messages to a listener that can be replaced, which by
 * default writes to android.util.Log. Each logging method first checks the dev flag and minLevel.
 * It then captures the calling class, method, line and thread from the stack and formats them into
 * the message text. It also builds a record map from the same caller info plus level, tag,
 * message, timestamp and exception text. The shared RELEASE and DEV instances differ only in tag
 * and dev flag, and their public configuration fields are shared by every user.
 */
package jp.obnotia.sscore.vamp.logger;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unused")
public final class SSCoreLogger {

    /**
     * Filtering compares ordinals, so declaration order matters: DEBUG 0, WARN 1, ERROR 2, OFF 3.
     */
    public enum LogLevel {
        DEBUG, WARN, ERROR, OFF,
    }

    /**
     * record carries className, methodName, lineNumber and threadName, plus level, tag, message,
     * timestamp and exception.
     */
    public interface OnLogListener {
        void log(LogLevel level, String tag, String msg, Throwable exception, Map<String, String> record);
    }

    public static final SSCoreLogger RELEASE = new SSCoreLogger("SSCore", false);
    public static final SSCoreLogger DEV = new SSCoreLogger("SSCore-Dev", true);

    // Configurations
    public LogLevel minLevel = LogLevel.OFF;
    /**
     * The switch has no OFF case, so a call at level OFF prints nothing; exception is null for
     * debug and error calls.
     */
    public OnLogListener listener = (level, tag, msg, exception, record) -> {
        switch (level) {
            case DEBUG:
                Log.d(tag, msg, exception);
                break;
            case WARN:
                Log.w(tag, msg, exception);
                break;
            case ERROR:
                Log.e(tag, msg, exception);
                break;
        }
    };

    public final String tag;
    /**
     * When true, debug, error and errorWithException return at once, so an instance built with dev
     * true produces no output at all.
     */
    public final boolean dev;

    public SSCoreLogger(final String tag, final boolean dev) {
        this.tag = tag;
        this.dev = dev;
    }

    public final void debug(final String message) {
        if (this.dev) return;

        final LogLevel level = LogLevel.DEBUG;
        // A message passes when its ordinal is at least minLevel's. With the default OFF (3),
        // DEBUG (0) is dropped, so minLevel must be set to DEBUG to see debug output.
        if (level.ordinal() < this.minLevel.ordinal()) return;

        // captureCallerInfo reads a fixed stack index, so it has to be called straight from this
        // method; adding a helper layer in between shifts the reported frame by one.
        final HashMap<String, String> callerInfo = captureCallerInfo();
        this.listener.log(level, this.tag, formatMessage(message, callerInfo), null,
                this.buildRecord(level, message, null, callerInfo));
    }

    /**
     * Takes any Object and logs its toString; a null message becomes an empty string in both the
     * formatted text and the record.
     */
    public final void error(final Object message) {
        if (this.dev) return;

        final LogLevel level = LogLevel.ERROR;
        if (level.ordinal() < this.minLevel.ordinal()) return;

        final HashMap<String, String> callerInfo = captureCallerInfo();
        this.listener.log(level, this.tag, formatMessage(message, callerInfo), null,
                this.buildRecord(level, message, null, callerInfo));
    }

    /**
     * The throwable goes to the listener as-is and into the record as its toString.
     */
    public final void errorWithException(final String message, final Throwable exception) {
        if (this.dev) return;

        final LogLevel level = LogLevel.ERROR;
        if (level.ordinal() < this.minLevel.ordinal()) return;

        final HashMap<String, String> callerInfo = captureCallerInfo();
        this.listener.log(level, this.tag, formatMessage(message, callerInfo), exception,
                this.buildRecord(level, message, exception, callerInfo));
    }

    /**
     * With className Foo, methodName bar, lineNumber 42, threadName main and message hi, this
     * gives "[Foo#bar:42][main] hi". A key missing from the map prints as null.
     */
    public static String formatMessage(final Object message, final HashMap<String, String> callerInfo) {
        final Object className = callerInfo.get("className");
        final Object methodName = callerInfo.get("methodName");
        final Object lineNumber = callerInfo.get("lineNumber");
        final Object threadName = callerInfo.get("threadName");
        final String msg = (message != null) ? message.toString() : "";

        return String.format(Locale.getDefault(), "[%s#%s:%s][%s] %s", className, methodName, lineNumber,
                threadName, msg);
    }

    public static HashMap<String, String> captureCallerInfo() {
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();

        // A stack of four frames or fewer falls through to the "unknown" values below, with the
        // thread name still filled in.
        if (traces.length > 4) {
            final StackTraceElement trace = traces[4];
            final String callerClassName = trace.getClassName();
            // Drops the package, so a.b.Foo becomes Foo. With no dot, lastIndexOf gives -1 and
            // substring(0) keeps the whole name, and nested classes keep their $ part.
            final String className = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
            final String methodName = trace.getMethodName();
            final int lineNumber = trace.getLineNumber();

            final HashMap<String, String> callerInfo = new HashMap<>();
            callerInfo.put("className", className);
            callerInfo.put("methodName", methodName);
            // StackTraceElement reports a negative line number when none is available, and that
            // number is stored as text too.
            callerInfo.put("lineNumber", lineNumber + "");
            callerInfo.put("threadName", Thread.currentThread().getName());

            return callerInfo;
        }

        final HashMap<String, String> callerInfo = new HashMap<>();
        callerInfo.put("className", "unknown");
        callerInfo.put("methodName", "unknown");
        callerInfo.put("lineNumber", "unknown");
        callerInfo.put("threadName", Thread.currentThread().getName());

        return callerInfo;
    }

    /**
     * Copies callerInfo so the caller's map is left unchanged. Null message or exception values
     * are stored as empty strings, so every key holds a non-null value.
     */
    public final HashMap<String, String> buildRecord(final LogLevel level, final Object message, final Throwable exception,
                                                     final HashMap<String, String> callerInfo) {
        final HashMap<String, String> record = new HashMap<>(callerInfo);
        record.put("level", level.name());
        record.put("tag", this.tag);
        record.put("message", (message != null) ?message.toString() : "");
        record.put("timestamp", getTimestamp());
        record.put("exception", (exception != null) ? exception.toString() : "");
        return record;
    }

    /**
     * Uses the default time zone. Calendar.MONTH counts from 0, so January (0) is written as 01,
     * and each field is zero-padded to a fixed width.
     */
    private static String getTimestamp() {
        final Calendar now = Calendar.getInstance();
        final int year = now.get(Calendar.YEAR);
        final int month = now.get(Calendar.MONTH) + 1;
        final int day = now.get(Calendar.DATE);
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        final int minute = now.get(Calendar.MINUTE);
        final int second = now.get(Calendar.SECOND);
        final int millis = now.get(Calendar.MILLISECOND);

        return String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d.%03d",
                year, month, day, hour, minute, second, millis);
    }

}
