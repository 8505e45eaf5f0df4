package io.privonor.core.net

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import io.privonor.utils.debug

/**
 * The SDK's logcat output; the level is "d", "i", "w" or "e". Debug lines are written only in a
 * debuggable host app.
 */
object Logger {
    private const val TAG = "Playtime"

    @JvmStatic
    fun init(context: Context) {
        debug = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    @JvmStatic
    fun log(level: String, tag: String, message: String?, e: Throwable?) {
        val text = message ?: ""
        when (level) {
            "d" -> if (debug) Log.d(tag, text, e)
            "i" -> Log.i(tag, text, e)
            "w" -> Log.w(tag, text, e)
            else -> Log.e(tag, text, e)
        }
    }

    @JvmStatic
    fun log(message: String?) = log("i", TAG, message, null)

    @JvmStatic
    fun log(tag: String, message: String?) = log("d", tag, message, null)

    @JvmStatic
    fun log(tag: String, message: String?, e: Throwable?) = log("w", tag, message, e)

    @JvmStatic
    fun write(level: String, tag: String, message: String?, e: Throwable?) = log(level, tag, message, e)

    @JvmStatic
    fun logException(level: String, tag: String, message: String?, e: Throwable?) = log(level, tag, message, e)

    @JvmStatic
    fun logException(tag: String, message: String?, e: Throwable?) = log("w", tag, message, e)

    @JvmStatic
    fun logError(tag: String, message: String?, e: Throwable?) = log("e", tag, message, e)

    @JvmStatic
    fun logError(message: String?) = log("e", TAG, message, null)

    @JvmStatic
    fun logMessage(message: String?) = log(message)

    @JvmStatic
    fun info(message: String?) = log(message)

    @JvmStatic
    fun error(tag: String, message: String?, e: Throwable?) = log("e", tag, message, e)
}

typealias SdkLogger = Logger
typealias PrivonorLogger = Logger
