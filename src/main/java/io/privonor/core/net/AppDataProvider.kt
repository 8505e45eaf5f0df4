package io.privonor.core.net

import android.content.pm.PackageInfo
import android.graphics.Point

/**
 * The device and app facts an error report carries.
 */
class AppDataProvider(
    val settings: ConfigStorage,
    val batteryLevel: Double,
    val screenSize: Point?,
    val isCharging: Boolean,
    val deviceType: String?,
    val isRooted: Boolean,
    val androidId: String?,
    val packageName: String,
    val applicationName: CharSequence,
    val packageInfo: PackageInfo?,
)
