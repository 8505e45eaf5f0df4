/*
 * Callback that wraps any exception in PlaytimeResponseError and passes it to the listener's
 * onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

class StudioErrorNotifier(
    private val listener: DeeplinkListenerWrapper,
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        listener.onError(PlaytimeResponseError(error))
    }
}
