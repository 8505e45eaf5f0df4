/*
 * Reports an exception to the wrapped listener as a PlaytimeResponseError, then finishes the
 * callback's timer with true.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

internal class ErrorCallbackAction(private val callback: TimedCampaignsListener): Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        val errorResponse = PlaytimeResponseError(error)
        callback.listener.onError(errorResponse)
        callback.timer.finish(true)
    }
}
