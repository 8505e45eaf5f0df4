/*
 * Function object that wraps any exception it receives in a PlaytimeResponseError and passes it to
 * the callback's onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

internal class PlaytimeErrorForwarder(
        private val callback: DeeplinkListenerWrapper
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        callback.onError(PlaytimeResponseError(error))
    }
}
