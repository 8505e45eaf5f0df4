/*
 * Wraps any exception in a PlaytimeResponseError and passes it to the deeplink listener's onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError
import kotlin.Unit

class ErrorForwarder(val listener: DeeplinkListenerWrapper) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        listener.onError(PlaytimeResponseError(error))
    }

}
