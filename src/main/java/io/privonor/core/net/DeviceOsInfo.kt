package io.privonor.core.net

import android.os.Build
import org.json.JSONObject

/**
 * OS information
 */
class DeviceOsInfo(provider: SentryDataProvider) : JsonSerializable {
    /**
     * Reported as "version" only when non-empty; an empty release string leaves the key out.
     */
    @JvmField
    val osRelease = Build.VERSION.RELEASE

    @JvmField
    val buildId = Build.ID

    @JvmField
    val kernelVersion = try {
        System.getProperty("os.version")
    } catch (e: Exception) {
        null
    }

    @JvmField
    val rooted: Boolean? = (provider as AppDataProvider).isRooted

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", "Android")
        if (osRelease.isNotEmpty()) {
            json.put("version", osRelease)
        }
        if (buildId.isNotEmpty()) {
            json.put("build", buildId)
        }
        if (!kernelVersion.isNullOrEmpty()) {
            json.put("kernel_version", kernelVersion)
        }
        // Null means unknown, so the key is left out rather than written as false.
        if (rooted != null) {
            json.put("rooted", rooted)
        }
        return json
    }
}
