package io.privonor.sdk.internal

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build

/**
 * The display size in pixels.
 */
fun Context.screenSize(): Point? {
    val metrics = resources?.displayMetrics ?: return null
    return Point(metrics.widthPixels, metrics.heightPixels)
}

fun Context.appVersion(): Long = try {
    val info = packageManager.getPackageInfo(packageName, 0)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
} catch (e: Exception) {
    0L
}

fun Context.targetSdkVersion(): Int = applicationInfo?.targetSdkVersion ?: 0

/**
 * "tablet" for a smallest width of 600dp or more, else "phone".
 */
fun Context.deviceType(): String? {
    val configuration = resources?.configuration ?: return null
    return if (configuration.smallestScreenWidthDp >= 600 ||
        (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    ) "tablet" else "phone"
}
