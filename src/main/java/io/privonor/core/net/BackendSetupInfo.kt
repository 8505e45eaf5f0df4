/*
 * Immutable device and app details handed to the BackendClient constructor.
 */
package io.privonor.core.net

import android.graphics.Point

data class BackendSetupInfo(
    val screenSize: Point,
    val appVersion: Long,
    val appId: String,
    val deviceType: String,
    val targetSDKVersion: Int,
)
