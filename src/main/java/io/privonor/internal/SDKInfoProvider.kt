package io.privonor.internal

/**
 * The SDK's own version, as labels and reports name it.
 */
interface SDKInfoProvider {
    fun getVersionName(): String

    fun getVersionCode(): Long
}
