package io.privonor.internal

import io.privonor.sdk.Playtime

/**
 * The SDK's own version, as labels and reports name it.
 */
class SDKInfoProvider {
    fun getVersionName(): String = Playtime.getVersionName()
}
