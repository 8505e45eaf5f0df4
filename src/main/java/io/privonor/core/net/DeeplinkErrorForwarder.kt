package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * Wraps any exception as a PlaytimeResponseError for the listener's error callback.
 */
internal class DeeplinkErrorForwarder(
    private val listener: TimedOpenInstalledCampaignListener,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        listener.onError(PlaytimeResponseError(error))
    }
}
