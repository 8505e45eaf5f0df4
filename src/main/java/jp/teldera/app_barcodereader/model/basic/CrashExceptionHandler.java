/*
 * Records crashes and manual warnings as JSON in two private app files and reads each back once.
 * When set as a thread's uncaught-exception handler, it writes device build data, the exception's
 * class, message and stack traces, and the fragments list from DebugUtil to cr.txt. It then hands
 * the throwable to the handler that was the default when it was constructed. manualException
 * writes build data plus a message to crw.txt. Later, hasCrashReport or hasWarningReport tells
 * whether a file exists, and getCrashReport or getWarningReport decodes it with JSONIC into
 * CrashInformation or CrashWarningInformation and deletes the file.
 */
package jp.teldera.app_barcodereader.model.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.util.DebugUtil;
import jp.teldera.app_barcodereader.util.DeviceUtil;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    /*** ログファイル名 */
    public static final String FILE_NAME = "cr.txt";
    public static final String FILE_WARINNG_NAME = "crw.txt";
    /*** Contextインスタンス */
    private final Context mContext;

    /*** デフォルトのUncaughtExceptionHandler */
    private final Thread.UncaughtExceptionHandler mHandler;

    /*** パッケージインフォ */
    private final PackageInfo mPackageInfo;

    /**
     * True when cr.txt exists in the app's private files directory, whatever its content.
     */
    public static boolean hasCrashReport() {
        boolean has = true;
        final MyApplication application = MyApplication.getMyApplication();
        Context context = application.getApplicationContext();
        File file = context.getFileStreamPath(CrashExceptionHandler.FILE_NAME);
        if(!file.exists()) {
            has = false;
        }
        return has;
    }
    public static boolean hasWarningReport() {
        boolean has = true;
        final MyApplication application = MyApplication.getMyApplication();
        Context context = application.getApplicationContext();
        File file = context.getFileStreamPath(CrashExceptionHandler.FILE_WARINNG_NAME);
        if(!file.exists()) {
            has = false;
        }
        return has;
    }

    /**
     * Returns the raw file text without deleting the file, with a newline after every line. It
     * returns null only when the file is missing; if reading fails partway, the lines read so far
     * are returned.
     */
    public static String lastCrashReport() {
        final MyApplication application = MyApplication.getMyApplication();
        Context context = application.getApplicationContext();
        File file = context.getFileStreamPath(CrashExceptionHandler.FILE_NAME);
        String text = null;
        if(!file.exists()) {
            return text;
        }
        StringBuffer sbuffer = new StringBuffer();
        try {
            FileReader fread = new FileReader(file);
            BufferedReader breaded = new BufferedReader(fread);

            do {
                String line = breaded.readLine();
                if(line == null) {
                    break;
                }
                sbuffer.append(line + "\n");
            }while(true);

            fread.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbuffer.toString();
    }

    /**
     * Reads, deletes and decodes the crash file. The file is deleted even when reading failed, so
     * a damaged report is dropped after one try, and decoding then sees whatever text was read.
     */
    public static CrashInformation getCrashReport() {
        final MyApplication application = MyApplication.getMyApplication();
        Context context = application.getApplicationContext();
        File file = context.getFileStreamPath(CrashExceptionHandler.FILE_NAME);
        if(!file.exists()) {
            return null;
        }
        StringBuffer sbuffer = new StringBuffer();
        try {
            FileReader fread = new FileReader(file);
            BufferedReader breaded = new BufferedReader(fread);

            do {
                String line = breaded.readLine();
                if(line == null) {
                    break;
                }
                sbuffer.append(line + "\n");
            }while(true);

            breaded.close();
            fread.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        // The top-level keys "Build" and "Exception" map onto the same-named public fields of
        // CrashInformation.
        return JSON.decode(sbuffer.toString(),CrashInformation.class);
    }
    /**
     * Follows the same steps as getCrashReport, but for crw.txt; the inherited Exception field
     * stays unset because manualException writes no such key.
     */
    public static CrashInformation getWarningReport() {
        final MyApplication application = MyApplication.getMyApplication();
        Context context = application.getApplicationContext();
        File file = context.getFileStreamPath(CrashExceptionHandler.FILE_WARINNG_NAME);
        if(!file.exists()) {
            return null;
        }
        StringBuffer sbuffer = new StringBuffer();
        try {
            FileReader fread = new FileReader(file);
            BufferedReader breaded = new BufferedReader(fread);

            do {
                String line = breaded.readLine();
                if(line == null) {
                    break;
                }
                sbuffer.append(line + "\n");
            }while(true);

            breaded.close();
            fread.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        System.out.println(sbuffer.toString());
        return JSON.decode(sbuffer.toString(),CrashWarningInformation.class);
    }


    /**
     * Captures the default handler at construction time, so this object must be created before it
     * is installed as the default; otherwise mHandler would be this same object.
     */
    public CrashExceptionHandler(Context context) {
        mContext = context;
        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked, so construction fails instead of
            // leaving the final mPackageInfo unassigned.
            throw new RuntimeException(e);
        }
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        PrintWriter pw = null;
        try {
            // MODE_PRIVATE overwrites any earlier cr.txt, so only the latest crash is kept until
            // it is read.
            pw = new PrintWriter(mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));

            JSONObject json = new JSONObject();
            json.put("Build", getBuildInfo());
            json.put("Exception", getExceptionInfo(throwable));
            pw.print(json.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        // Delegation runs after the file is closed and even when writing failed, so the earlier
        // handler still runs after a failed write.
        mHandler.uncaughtException(thread, throwable);
    }

    /**
     * Leaves a non-fatal report from any code path. Each call replaces the previous crw.txt, and
     * any failure is only printed.
     */
    public static void manualException(String message) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(MyApplication.getMyApplication().openFileOutput(FILE_WARINNG_NAME, Context.MODE_PRIVATE));
            JSONObject json = new JSONObject();
            json.put("Build", getBuildInfo());
            json.put("Warning", message);
            pw.print(json.toString());
            System.out.println(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

    }

    /**
     * Keys match CrashBuild's fields. If the app version cannot be read, ICONIT_VER is left out
     * and the rest is still returned.
     */
    private static JSONObject getBuildInfo() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("BRAND",Build.BRAND);
        json.put("MODEL",Build.MODEL);
        json.put("DEVICE",Build.DEVICE);
        json.put("MANUFACTURER",Build.MANUFACTURER);
        json.put("VERSION_SDK_INT", Build.VERSION.SDK_INT);
        json.put("VERSION_RELEASE", Build.VERSION.RELEASE);
        try {
            json.put("ICONIT_VER", DeviceUtil.getAppVersion());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Version data of this package, as read once at construction.
     */
    private JSONObject getPackageInfo() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("packageName", mPackageInfo.packageName);
        json.put("versionCode", mPackageInfo.versionCode);
        json.put("versionName", mPackageInfo.versionName);

        return json;
    }

    /**
     * Each stack frame is written as "at " plus getMetaInfoEx, for example "at
     * a.b.Foo.bar(Foo.java:42)".
     */
    private JSONObject getExceptionInfo(Throwable throwable) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("name", throwable.getClass().getName());
        json.put("cause", throwable.getCause());
        json.put("message", throwable.getMessage());
        JSONArray strace = new JSONArray();
        StackTraceElement[] st = throwable.getStackTrace();
        for (StackTraceElement element : st) {
            strace.put("at " + getMetaInfoEx(element));
        }
        json.put("stacktrace", strace);

        strace = new JSONArray();
        // Each entry from DebugUtil is cast to String, prefixed with "at " and stored under
        // "fragments".
        Iterator iterator = DebugUtil.debug_get_fragments().iterator();
        while (iterator.hasNext()) {
            strace.put("at " + (String) iterator.next());
        }
        json.put("fragments",strace);

        // When there is no cause, getCause() is null and the resulting NullPointerException is
        // swallowed here. "causeby" is then omitted instead of the whole report failing.
        try {
            // 原因のスタックトレース（取得できない場合もある）
            st = throwable.getCause().getStackTrace();
            if(st != null && st.length > 0) {
                strace = new JSONArray();
                for (StackTraceElement element : st) {
                    strace.put("at " + getMetaInfoEx(element));
                }
                json.put("causeby", strace);
            }
        } catch (Throwable e) {
        }

        return json;
    }

    public static String getMetaInfo(StackTraceElement element) {
        StringBuffer sb = new StringBuffer();

        String filename = element.getClassName();
        int pos = filename.lastIndexOf(".");
        if (pos != -1) {
            // パッケージ名を省く
            filename = filename.substring(pos + 1);
        }
        // 「クラス#メソッド:行」の文字列生成
        sb.append("[");
        sb.append(filename);
        sb.append("#");
        sb.append(element.getMethodName());
        sb.append(":");
        sb.append(element.getLineNumber());
        sb.append("]");

        return sb.toString();
    }
    /**
     * Keeps the full class name and adds the simple name as the file, in the usual stack-trace
     * form: a.b.Foo, bar, 42 gives "a.b.Foo.bar(Foo.java:42)". Line numbers are negative when the
     * frame has none.
     */
    public static String getMetaInfoEx(StackTraceElement element) {
        StringBuffer sb = new StringBuffer();

        String filename = element.getClassName();
        int pos = filename.lastIndexOf(".");

        String method = element.getMethodName();
        int line = element.getLineNumber();

        if (pos != -1) {
            filename = filename.substring(pos + 1);
        }
        sb.append(element.getClassName());
        sb.append(".");
        sb.append(method);
        sb.append(String.format("(%s.java:%d)",filename,line));

        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private JSONObject getPreferencesInfo() throws JSONException {
        // Copies every entry of the default shared preferences into one flat JSON object.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        JSONObject json = new JSONObject();

        Map<String, Object> map = (Map<String, Object>) preferences.getAll();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }

        return json;
    }
}
