/*
 * Forwards any exception to the store-open listener as a PlaytimeResponseError that wraps it.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

internal class ResponseErrorForwarder(
    private val callback: OpenStoreListenerWrapper,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        callback.onError(PlaytimeResponseError(error))
    }
}
