package io.privonor.core.net

import io.privonor.sdk.connect.bridge.ApplicationClickInfo
import io.privonor.storage.Storage
import io.privonor.utils.Time
import io.privonor.utils.days

internal class ClickState(private val storage: Storage, private val authenticationStateHolder: LoginState) : ClickStateSource {

    /**
     * Volatile so other threads see a replaced map. It starts from the stored "rcc" map, or an
     * empty one.
     */
    @Volatile
    private var cache: Map<String, ApplicationClickInfo> =
        storage.getObjectMap("rcc", ApplicationClickInfo::class.java, emptyMap())

    companion object {
        private val CACHE_DURATION: Time = days(2L)
    }
}
