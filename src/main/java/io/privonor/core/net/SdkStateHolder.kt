package io.privonor.core.net

import io.privonor.sdk.PlaytimeInitialisationListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SDK's process-wide init state.
 */
object SdkStateHolder {
    @JvmField
    val initialized = AtomicBoolean(false)

    @JvmField
    val initializing = AtomicBoolean(false)

    @JvmField
    val initStarted = AtomicBoolean(false)

    @JvmField
    val isInitFinished = AtomicBoolean(false)

    @JvmField
    val isInitFailed = AtomicBoolean(false)

    @JvmField
    val sessionIdSet = AtomicBoolean(false)

    @JvmField
    @Volatile
    var initListener: PlaytimeInitialisationListener? = null
}

typealias SdkInitState = SdkStateHolder
