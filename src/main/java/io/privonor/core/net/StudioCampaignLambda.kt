/*
 * Fetches studio campaigns for a list of tokens once the studio instance is ready. It requires a
 * user id in the options and otherwise reports an error and closes the listener. Results flow
 * through a forwarder that parses partner apps via a mapper, and the same forwarder is given to
 * the implicit init action, which also carries the tokens.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

private class StudioCampaignLambda(
    private val context: Context,
    private val tokens: List<String>,
    private val options: PlaytimeOptions?,
    private val listener: TimedCampaignsListener
) : () -> Unit {

    override fun invoke() {
        val playtimeInstance = PlaytimeStudio.Companion.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        // Runs before the user id check, so the instance is readied even when the call then fails.
        playtimeInstance.ensureReady()

        Logger.log("Fetching campaigns with tokens and options: " + this.options)
        // Both null options and a null user id take this path.
        if (this.options?.userId == null) {
            Logger.log("User ID is required to fetch campaigns with token.")
            val error =
                PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_USER_UUID.throwable)
            this.listener.onError(error)
            // finish follows onError so the listener is closed on this early return.
            this.listener.finish()
            return
        }

        val playtimeResponseParseAction = PartnerAppMapper(playtimeInstance)
        val campaignsForwarder = PlaytimeCampaignsForwarder(
            playtimeInstance,
            playtimeResponseParseAction, this.listener
        )
        PlaytimeStudioImpl.fetchWithTokens(
            context, options,
            campaignsForwarder,
            ImplicitInitAction(
                options,
                tokens,
                campaignsForwarder,
                playtimeInstance
            )
        )
    }
}
