/*
 * No-argument function object that, when invoked, asks the PlaytimeCampaignFetcher to fetch
 * installed campaigns with the stored context, payload listener and callbacks; params are passed
 * as null when options is null.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions

internal class PlaytimeInitAction(
        private val initializer: PlaytimeCampaignFetcher,
        private val context: Context,
        private val options: PlaytimeOptions?,
        private val sessionCallbacks: PlaytimeCampaignsForwarder,
        private val listener: ExtraPayload
) : () -> Unit {
    override fun invoke() {
        initializer.fetchInstalledCampaigns(
                context,
                listener,
                options?.params,
                sessionCallbacks
        )
    }
}
