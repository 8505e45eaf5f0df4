package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.studio.PlaytimeDeeplinkListener
import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * Forwards deeplink results to the listener, then finishes the timer, flagging errors.
 */
internal class DeeplinkListenerWrapper(
    private val listener: PlaytimeDeeplinkListener,
    private val timer: AsyncTimer,
) : PlaytimeDeeplinkListener {
    override fun onError(e: PlaytimeResponseError) {
        listener.onError(e)
        // The listener is called before the timer is finished, so its run time is counted.
        timer.finish(true)
    }

    override fun onOpened() {
        listener.onOpened()
        timer.finish()
    }
}
