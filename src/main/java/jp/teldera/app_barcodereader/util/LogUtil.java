/*
 * Logging that only produces output in debuggable builds. Every output method first calls
 * isDebuggable, which reads FLAG_DEBUGGABLE from the app's own ApplicationInfo once and caches the
 * answer in isDebug. e logs to Logcat under the given tag, out tags with the caller's class and
 * method, s prints to stdout, and st adds a timestamp prefix.
 */
package jp.teldera.app_barcodereader.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;

import jp.teldera.app_barcodereader.MyApplication;

public class LogUtil {

    /**
     * -1 means not checked yet, 1 debuggable, 0 not debuggable.
     */
    private static int isDebug = -1;

	public static final void e(String tag, String msg){
		if(isDebuggable()) {
			Log.e(tag,msg);
		}
	}

	public static final void out(String msg){
		if(isDebuggable()) {
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
			// Index 3 is taken as the method that called out; calling out through another helper
			// shifts the frame by one.
			StackTraceElement called = stacks[3];
			Log.e(called.getClassName() + "[" + called.getMethodName() + "]",msg);
		}
	}
	public static final void out(Throwable e){
		if(isDebuggable()) {
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
			StackTraceElement called = stacks[3];
			Log.e(called.getClassName() + "[" + called.getMethodName() + "]",e.toString());
		}
	}
	public static final void s(String msg){
		if(isDebuggable()) {
			System.out.println(msg);
		}
	}
	public static final  void s(Throwable e){
		s(e.toString());
	}
	public static final void st(String msg){
		if(isDebuggable()) {
			Calendar now = Calendar.getInstance();
			// Calendar.MONTH counts from 0, hence the +1; the other fields are zero-padded to two
			// digits.
			String timestamp = String.format("[%d/%02d/%02d %02d:%02d:%02d] ",
					now.get(Calendar.YEAR),
					now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DATE),
					now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE),
					now.get(Calendar.SECOND)
			);
			System.out.println(timestamp + msg);
		}
	}
	public static final void st(Throwable e){
		st(e.toString());
	}


    public static boolean isDebuggable(){
        // After the first call the cached value answers without a package lookup.
        if(isDebug != -1){
            return isDebug > 0;
        }

        try {
            //アプリのデバッグフラグを取得
            ApplicationInfo appInfo = MyApplication.getMyApplication().getPackageManager().getApplicationInfo(MyApplication.getMyApplication().getPackageName(), 0);
            //デバッグフラグ取得
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                isDebug = 1;
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Also reached when the package lookup fails, which caches non-debug for the rest of the
        // process.
        isDebug = 0;
        return false;
    }

}
