/*
 * Task that preloads the offerwall, dispatches a publisher event named
 * request_installed_partner_apps, then asks the campaign provider for offerwall campaigns for the
 * listener. Any exception from these steps is logged and reported through
 * onCampaignsReceivedError, wrapped in ContextNullException with the original message.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponseError

class InstalledPartnerAppsRequest(
    private val context: Context,
    private val callbackHolder: ExtraPayload,
    private val params: PlaytimeParams,
    private val listener: PlaytimeCampaignListener,
) : () -> Unit {

    override fun invoke() {
        try {
            // Preloading comes first, so if it fails neither the event nor the campaign request is
            // sent.
            OfferwallPreloader.preload(context)

            val event = Event(
                name = "request_installed_partner_apps",
                channel = EventOrigin.PUBLISHER,
                params = params,
            )
            eventManager.dispatchEvent(context, event, null)

            Logger.log("Requesting installed partner apps.")
            campaignProvider.fetchOfferwallCampaigns(context, callbackHolder, listener)
        } catch (e: Exception) {
            Logger.log("w", "Pokemon", null, e)

            Logger.log("An error occurred while requesting the installed partner apps.")
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    ContextNullException(
                        e,
                        "Failed to get installed campaigns: ${e.message}",
                    ),
                ),
            )
        }
    }
}
