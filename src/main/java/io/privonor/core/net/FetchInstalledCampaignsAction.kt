/*
 * Fetches the user's installed campaigns through the studio singleton and reports the result to a
 * timed listener. The studio is prepared first, then a user ID is required; without one, the
 * listener gets a missing-user error and its timer is finished at once. Otherwise a forwarder
 * wraps the listener and is passed, together with a loader, to the static fetch call.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

internal class FetchInstalledCampaignsAction(
    private val context: Context,
    private val options: PlaytimeOptions?,
    private val listener: TimedCampaignsListener
) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException if the provider is not a PlaytimeStudioImpl.
        val studio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        val source = PlaytimeStudio.getStudioSource()
        studio.prepare()

        Logger.log("Fetching installed campaigns with options: $options")

        // A null options object counts as a missing user ID too.
        if (options?.userId == null) {
            Logger.log("User ID is required to fetch installed campaigns.")
            listener.listener.onError(
                PlaytimeResponseError(
                    PlaytimeStudioException.Errors.MISSING_USER_UUID.throwable
                )
            )
            listener.timer.finish(true)
            return
        }

        // No extra callback is given, so the forwarder only relays results to the listener.
        val studioListener = PlaytimeCampaignsForwarder(studio, callback = null, listener)
        val loader = InstalledCampaignsLoader(
            studio,
            context,
            options,
            studioListener,
            source
        )
        PlaytimeStudioImpl.fetchInstalledCampaigns(context, options, studioListener, loader)
    }
}
