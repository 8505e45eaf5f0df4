package io.privonor.core.net

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the host app's manifest meta-data, e.g. the name of a wrapper (Unity, Flutter ...) the SDK
 * runs in.
 */
class WrapperInfo(val context: Context) {
    val metaData: Lazy<Bundle?> = lazy { applicationMetaData() }

    /**
     * The app's manifest meta-data, or null when it has none.
     */
    fun applicationMetaData(): Bundle? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun wrapperName(): String? = metaData.value?.getString("io.privonor.Playtime.WRAPPER")
}
