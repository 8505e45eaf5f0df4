package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.PlaytimeStudioImpl

class CampaignErrorAction (
        studio: PlaytimeStudioImpl,
        private val callback: PlaytimeCampaignsForwarder
    ) : (Exception?) -> Unit {
        /**
         * A null exception is allowed; both the cause and the message passed on may then be null.
         * The studio argument is not used.
         */
        override fun invoke(exception: Exception?) {
            val errorMessage = exception?.message
            Logger.log("An error occurred while fetching campaigns with token(1).")
            callback.onCampaignsReceivedError(PlaytimeCampaignResponseError(CampaignErrorInfo(exception, errorMessage)))
        }
    }
