/*
 * Forwards each store-opening callback to the wrapped listener and then finishes the timer. It
 * passes true for the already-clicking and error outcomes, and no argument for a normal finish.
 */
package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.studio.PlaytimeOpenStoreListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class OpenStoreListenerWrapper(
    private val listener: PlaytimeOpenStoreListener,
    private val timer: AsyncTimer,
) : PlaytimeOpenStoreListener {

    override fun onAlreadyClicking() {
        listener.onAlreadyClicking()
        timer.finish(true)
    }

    override fun onError(error: PlaytimeResponseError?) {
        listener.onError(error)
        timer.finish(true)
    }

    override fun onFinished() {
        listener.onFinished()
        timer.finish()
    }
}
