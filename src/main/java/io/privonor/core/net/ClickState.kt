/*
 * Keeps an in-memory map of ApplicationClickInfo by package name. The map is loaded once from
 * storage key "rcc" at construction, and get answers lookups from it without touching storage
 * again.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.bridge.ApplicationClickInfo
import io.privonor.storage.Storage
import io.privonor.utils.Time
import io.privonor.utils.days

class ClickState(val storage: Storage, val authenticationStateHolder: LoginState) : ClickStateSource {

    @Volatile
    var cache: Map<String, ApplicationClickInfo> =
        storage.getObjectMap("rcc", ApplicationClickInfo::class.java, emptyMap())

    override fun get(packageName: String): ApplicationClickInfo? = cache[packageName]

    companion object {
        @JvmField
        val CACHE_DURATION: Time = days(2L)
    }
}
