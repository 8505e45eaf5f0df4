/*
 * Thin wrappers over android.util.Log that write only when isDebug() returns true.
 */
package app.core;

import android.util.Log;

public abstract class DebugLog {

    private static boolean isDebug() {
        // Fixed at false, so every method in this class writes nothing.
        return false;
    }

    public static void d(String tag, String text) {
        if (isDebug()) {
            Log.d(tag, text);
        }
    }

    public static void w(String tag, String text) {
        if (isDebug()) {
            Log.w(tag, text);
        }
    }

    public static void w(String tag, String text, Throwable ex) {
        if (isDebug()) {
            Log.w(tag, text, ex);
        }
    }
}
