package io.privonor.core.net

import io.privonor.sdk.PlaytimeOptions

class PlaytimeParamsAction(
    private val items: List<Any>,
    private val options: PlaytimeOptions,
    private val callback: PlaytimeCampaignsForwarder
) : () -> Unit {

    /**
     * Forwards the items and the options' params; the results go to the callback through the
     * storage layer.
     */
    override fun invoke() {
        ServiceLocator.getStorage().fetchCampaignDetails(
            items,
            options.params,
            callback
        )
    }
}
