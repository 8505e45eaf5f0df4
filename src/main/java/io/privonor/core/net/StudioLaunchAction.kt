/*
 * Turns optional PlaytimeOptions into params and passes them, with the other arguments unchanged,
 * to the host's campaign fetch.
 */
package io.privonor.core.net

import android.content.Context
import android.widget.FrameLayout

import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignListener

internal class StudioLaunchAction(
    private val host: PlaytimeCampaignFetcher,
    private val context: Context,
    private val layout: FrameLayout,
    private val showOverlay: Boolean,
    private val options: PlaytimeOptions?,
    private val listener: PlaytimeCampaignListener,
    private val config: ExtraPayload) : () -> Unit {

    override fun invoke() {
        // A null options value gives null params, and the fetch still runs with them.
        val params = options?.getParams()
        host.fetchCampaigns(
            context,
            layout,
            config,
            params,
            listener,
            showOverlay
        )
    }
}
