package io.privonor.monitoring

/**
 * What every metric batch is labelled with.
 */
interface SDKMonitoringMetadataProvider {
    fun getPlatform(): String

    fun getOSVersion(): String

    fun getSDKVersion(): String

    fun getWrapper(): String?

    fun getSDKHash(): String?
}
