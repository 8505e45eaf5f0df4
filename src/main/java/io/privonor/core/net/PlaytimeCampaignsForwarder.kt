/*
 * Adapts campaign-listener callbacks to a studio campaigns listener. On success it logs the count,
 * gives the raw response to the optional callback and passes the mapped campaigns on. On error it
 * logs and prints the exception, then forwards it.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeCampaignMapper
import io.privonor.sdk.studio.PlaytimeCampaignsListener
import io.privonor.sdk.studio.PlaytimeCampaignsResponse
import io.privonor.sdk.studio.PlaytimeResponseError

internal class PlaytimeCampaignsForwarder(
    private val studio: PlaytimeStudioImpl,
    private val callback: ((PlaytimeCampaignResponse?) -> Unit)?,
    private val listener: PlaytimeCampaignsListener
) : PlaytimeCampaignListener {

    override fun onCampaignsReceived(response: PlaytimeCampaignResponse?) {
        Logger.log("Campaigns received: ${response?.partnerApps?.size ?: 0}")
        callback?.invoke(response)
        listener.onReceived(
            PlaytimeCampaignsResponse(
                response?.partnerApps?.map(PlaytimeCampaignMapper::constructCampaignFrom) ?: listOf()
            )
        )
    }

    override fun onCampaignsReceivedError(e: PlaytimeCampaignResponseError?) {
        Logger.log(
            "An error occurred while fetching campaigns. ${e?.exception?.message}"
        )
        e?.exception?.printStackTrace()
        // An error that carries no exception is only logged, and the listener is not told.
        e?.exception?.let { exception ->
            listener.onError(PlaytimeResponseError(exception))
        }
    }
}
