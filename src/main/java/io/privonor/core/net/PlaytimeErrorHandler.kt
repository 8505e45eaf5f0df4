/*
 * Wraps an exception as a response error for the listener, then finishes the listener's timer.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

internal class PlaytimeErrorHandler(private val holder: TimedCampaignsListener) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        val error = PlaytimeResponseError(e)
        holder.listener.onError(error)
        holder.timer.finish(true)
    }
}
