/*
 * Runs one campaign request for a publisher: it preloads the offerwall, dispatches a
 * request_partner_apps event, then starts the campaign fetch through shared storage. It can also
 * start an auto-click fetch into the layout. Any exception thrown along the way is reported to the
 * listener and not rethrown.
 */
package io.privonor.core.net

import android.content.Context
import android.widget.FrameLayout

import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponseError

internal class FetchCampaignsAction(
    private val context: Context,
    private val layout: FrameLayout,
    private val config: ExtraPayload,
    private val params: PlaytimeParams,
    private val listener: PlaytimeCampaignListener,
    private val attachLayout: Boolean
) : () -> Unit {

    override fun invoke() {
        try {
            OfferwallPreloader.preload(context)
            val event = PlaytimeEvent2(
                name = "request_partner_apps",
                source = EventSource.PUBLISHER,
                params = params
            )
            // If the preload or this dispatch throws, no fetch starts and control goes straight to
            // the catch block.
            ServiceLocator.eventManager.dispatchEvent(context, event, null)
            Logger.log("Fetching campaigns.")
            // The adapter wraps the caller's listener, so results from storage reach it through
            // the adapter and not directly.
            val wrappedListener = CampaignsListenerAdapter(context, listener)
            ServiceLocator.storage.fetchCampaigns(context, params, config, wrappedListener)
            if (attachLayout) {
                ServiceLocator.storage.fetchAutoClickCampaigns(context, layout)
            }
        } catch (e: Exception) {
            Logger.logException("w", "Pokemon", null, e)
            Logger.log("An error occurred while fetching the campaigns (6).")
            // Only exceptions thrown while these calls run land here; the original exception is
            // kept as the cause.
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    ContextNullException(
                        e,
                        "Failed to request partner apps: ${e.message}"
                    )
                )
            )
        }
    }
}
