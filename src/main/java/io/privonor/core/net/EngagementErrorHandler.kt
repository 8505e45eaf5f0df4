/*
 * Passes an engagement failure to the listener as a PlaytimeResponseError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class EngagementErrorHandler(private val listener: PlaytimeExecuteEngagementListener) : (Any) -> Unit {
    override fun invoke(error: Any) {
        // Callers must pass an Exception; any other value fails the cast with ClassCastException.
        listener.onError(PlaytimeResponseError(error as Exception))
    }
}
