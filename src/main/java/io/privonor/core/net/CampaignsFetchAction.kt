/*
 * Runs a campaigns request as a deferred action. It first checks the context, then starts implicit
 * initialization with a launch callback and an error callback.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.PlaytimeStudioImpl

internal class CampaignsFetchAction(private val studio: PlaytimeStudioImpl, private val baseContext: Context, private val options: PlaytimeOptions, private val listener: PlaytimeCampaignsForwarder, private val payload: ExtraPayload): Function0<Unit> {
    override fun invoke() {
        val fetcher = studio.campaignFetcher
        val context = DateParser.getValidContext(baseContext)
        // When DateParser yields no valid context, the listener gets a CONTEXT_IS_NULL error and
        // no initialization starts.
        if (context == null) {
            Logger.logError("Cannot get campaigns because the context is null")
            listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(PlaytimeException.Errors.CONTEXT_IS_NULL.getThrowable()))
        } else {
            // StudioLaunchAction holds the studio's campaign fetcher and the checked context, and
            // CampaignErrorHandler wraps the same listener.
            PlaytimeInitializer.initializeWithCallbacks(options, InitType.IMPLICIT, StudioLaunchAction(fetcher, context, null, false, options, listener, payload), CampaignErrorHandler(listener))
        }
    }
}
