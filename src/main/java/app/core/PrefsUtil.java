/*
 * Reads and writes single values in the app's default SharedPreferences. apply() updates the
 * in-memory copy at once and writes to disk asynchronously, so a read right after a put sees the
 * new value.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class PrefsUtil {
    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns null.
        return prefs.getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as true, so a flag counts as on until explicitly set false.
        return prefs.getBoolean(key, true);
    }
}
