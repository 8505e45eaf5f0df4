/*
 * Supplies monitoring metadata: a fixed platform name, the OS and SDK versions from the injected
 * providers, the wrapper name and a stored SDK hash.
 */
package io.privonor.core.net

import io.privonor.internal.SDKInfoProvider
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.utils.DeviceInfoProvider

internal class MonitoringMetadataProvider(
    private val sdkInfoProvider: SDKInfoProvider,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val sharedPreferenceRepository: ConfigStore
) : SDKMonitoringMetadataProvider {

    override fun getPlatform(): String {
        return "Android"
    }

    override fun getOSVersion(): String {
        return deviceInfoProvider.getOSVersion()
    }

    override fun getSDKVersion(): String {
        return sdkInfoProvider.getVersionName()
    }

    override fun getWrapper(): String? {
        val wrapper = SdkWrapper.getWrapperName()
        // Falls back to "Java" when no wrapper name is set.
        return wrapper ?: "Java"
    }

    override fun getSDKHash(): String? {
        // Read under key "h" with a null default, so a missing entry gives null.
        val sdkHash: String? =
            sharedPreferenceRepository.get("h", String::class.java, null)
        return sdkHash
    }
}
