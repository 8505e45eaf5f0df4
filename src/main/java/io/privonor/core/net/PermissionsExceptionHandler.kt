/*
 * Reports any exception to the permissions listener by wrapping it in a PlaytimeResponseError and
 * calling onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class PermissionsExceptionHandler(
    private val listener: PlaytimePermissionsListener,
) : (Exception) -> Unit {

    override fun invoke(exception: Exception) {
        listener.onError(PlaytimeResponseError(exception))
    }
}
