/*
 * Opens an already installed campaign app and reports the outcome to a listener, and is invoked as
 * a no-argument function. It first requires the SDK provider to be ready. A campaign with no
 * install time gets a not-installed error; otherwise the app is opened and the listener hears
 * about success or about the caught exception.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

internal class CampaignOpener(
    private val context: Context,
    private val campaign: PlaytimeCampaign,
    private val listener: TimedOpenInstalledCampaignListener,
) : () -> Unit {
    override fun invoke() {
        (PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl).checkReady()
        // A null install time counts as not installed. After the readiness check, each path
        // through this method ends in exactly one listener callback.
        if (campaign.getInstalledAt() == null) {
            val message = "The campaign " + campaign.appID + " is not installed."
            Logger.log(message)
            listener.onError(
                PlaytimeResponseError(PlaytimeStudioException.Errors.CAMPAIGN_NOT_INSTALLED.throwable)
            )
            return
        }

        // onOpened runs only if openApp returns without throwing; any exception from either call
        // becomes an onError that wraps the exception.
        try {
            DateParser.openApp(context, campaign.appID)
            listener.onOpened()
        } catch (e: Exception) {
            val message = "An error occurred while opening the installed campaign [" + campaign.appID + "]. " + e.message
            Logger.log(message)
            e.printStackTrace()
            listener.onError(PlaytimeResponseError(e))
        }
    }
}
