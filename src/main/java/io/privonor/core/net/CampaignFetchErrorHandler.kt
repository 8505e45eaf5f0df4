/*
 * Turns a campaign fetch failure into a listener error callback. It logs a fixed message, then
 * passes the exception and its message on, and either may be null.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponseError

class CampaignFetchErrorHandler(val callback: CampaignsListener) : Function1<Exception?, Unit> {

    override fun invoke(t: Exception?) {

        val message = t?.message

        Logger.logMessage("An error occurred while fetching installed campaigns (7).")

        callback.onCampaignsReceivedError(PlaytimeCampaignResponseError(CampaignErrorInfo(t, message)))
    }

}
