package io.privonor.core.net

import android.content.Context

/**
 * The apps installed on the device, by package name, with when each was installed.
 */
object PlaytimeTracker {
    class InstalledApp(val packageName: String, val recordedAt: Long)

    @JvmStatic
    fun buildPackageMap(context: Context): Map<String, InstalledApp> =
        context.packageManager.getInstalledPackages(0).associate { it.packageName to InstalledApp(it.packageName, it.firstInstallTime) }
}

/**
 * The list of installed apps the backend is told about.
 */
class AppListRequest {
    fun toJson(apps: Collection<PlaytimeTracker.InstalledApp>): org.json.JSONObject {
        val array = org.json.JSONArray()
        for (app in apps) {
            array.put(org.json.JSONObject().put("AppID", app.packageName).put("InstalledAt", app.recordedAt))
        }
        return org.json.JSONObject().put("Platform", "android").put("Apps", array)
    }
}
