/*
 * Each callback closes the timer before the wrapped listener runs: onError calls finish(true), and
 * onOpened calls finish() with no argument.
 */
package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.studio.PlaytimeOpenInstalledCampaignListener
import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * Finishes the timer before forwarding the result to the wrapped listener.
 */
class TimedOpenInstalledCampaignListener(val timer: AsyncTimer, val listener: PlaytimeOpenInstalledCampaignListener) : PlaytimeOpenInstalledCampaignListener {

    override fun onError(e: PlaytimeResponseError) {
        timer.finish(true)
        listener.onError(e)
    }

    override fun onOpened() {
        timer.finish()
        listener.onOpened()
    }
}
