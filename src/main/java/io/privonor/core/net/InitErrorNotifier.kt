/*
 * Passes the stored error to the registered init listener's onInitialisationError and does nothing
 * when no listener is set.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException
import kotlin.Unit

class InitErrorNotifier(val error: PlaytimeException) : () -> Unit {
    override fun invoke() {
        SdkStateHolder.initListener?.onInitialisationError(error)
    }

}
