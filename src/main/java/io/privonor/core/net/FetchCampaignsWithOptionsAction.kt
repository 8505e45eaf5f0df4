/*
 * Checks that the studio is ready and that a user ID is present, then starts a campaign fetch
 * whose results go through a forwarder to the timed listener.
 */
package io.privonor.core.net

import android.content.Context

import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

internal class FetchCampaignsWithOptionsAction(
    private val context: Context,
    private val options: PlaytimeOptions?,
    private val listener: TimedCampaignsListener
) : () -> Unit {

    override fun invoke() {
        // Throws ClassCastException if the provider is not a PlaytimeStudioImpl; checkInitialized
        // runs before any option is looked at.
        val playtimeStudio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        playtimeStudio.checkInitialized()
        val source = PlaytimeStudio.getStudioSource()
        Logger.log("Fetching campaigns with options: $options")
        // This is also true when options is null. The error goes to the wrapped listener and the
        // timer is finished with true before returning, so no fetch starts.
        if(options?.userId == null) {
            Logger.log("User ID is required to fetch campaigns.")
            val responseError = PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_USER_UUID.throwable)
            listener.listener.onError(responseError)
            listener.timer.finish(true)
            return
        }
        // The forwarder holds the studio and a response handler, and it is also passed into the
        // CampaignsFetchAction below.
        val campaignsListener = PlaytimeCampaignsForwarder(
            playtimeStudio,
            CampaignResponseHandler(playtimeStudio),
            listener
        )
        PlaytimeStudioImpl.fetchCampaigns(
            context,
            options,
            campaignsListener,
            CampaignsFetchAction(playtimeStudio, context, options, campaignsListener, source)
        )
    }
}
