/*
 * Wraps a campaigns listener so each result reaches the wrapped listener first and the timer is
 * finished afterwards, with finish(true) on the error path.
 */
package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.studio.PlaytimeCampaignsListener
import io.privonor.sdk.studio.PlaytimeCampaignsResponse
import io.privonor.sdk.studio.PlaytimeResponseError

internal class TimedCampaignsListener(
    private val listener: PlaytimeCampaignsListener,
    private val timer: AsyncTimer,
) : PlaytimeCampaignsListener {
    /**
     * The delegate runs before finish, so an exception from the wrapped listener leaves the timer
     * unfinished.
     */
    override fun onReceived(response: PlaytimeCampaignsResponse) {
        listener.onReceived(response)
        timer.finish()
    }

    override fun onError(error: PlaytimeResponseError) {
        listener.onError(error)
        timer.finish(true)
    }
}
