package io.privonor.utils

import android.os.Looper

/**
 * True in a debuggable host app (set by Logger.init): then every log item is written.
 */
@Volatile
var debug: Boolean = false

fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
