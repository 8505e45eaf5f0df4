package io.privonor.core.net

import io.privonor.sdk.connect.bridge.ApplicationClickInfo

/**
 * The clicks known per target package.
 */
interface ClickStateSource {
    fun get(packageName: String): ApplicationClickInfo?
}
