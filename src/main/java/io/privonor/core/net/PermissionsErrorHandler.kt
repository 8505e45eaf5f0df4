/*
 * Passes a permissions failure to the listener as a PlaytimeResponseError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class PermissionsErrorHandler(private val listener: PlaytimePermissionsListener) : (Any) -> Unit {

    override fun invoke(error: Any) {
        // Any value that is not an Exception fails the cast.
        listener.onError(PlaytimeResponseError(error as Exception))
    }
}
