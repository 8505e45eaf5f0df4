package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeResponseError

class ErrorCallbackAction2 (
    private val listener: PlaytimePermissionsListener
    ) : (Exception) -> Unit {
    /**
     * Wraps any exception so the listener always receives a PlaytimeResponseError.
     */
    override fun invoke(error: Exception) {
        listener.onError(PlaytimeResponseError(error))
    }
}
