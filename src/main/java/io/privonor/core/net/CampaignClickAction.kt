/*
 * Handles a click on a campaign. It refreshes partner apps, looks up the campaign's partner app by
 * its appID and, when both config flags are on, requires a recent tracked view. It then either
 * reports an error or executes the click. Every failure goes through logAndDispatch, so the
 * listener's onError is the single error path.
 */
package io.privonor.core.net

import android.content.Context

import io.privonor.sdk.internal.CampaignClickListener
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException
import io.privonor.utils.Time
import io.privonor.utils.now

import kotlin.Unit

class CampaignClickAction(
    val context: Context,
    val campaign: PlaytimeCampaign,
    val listener: OpenStoreListenerWrapper
) : () -> Unit {
    override fun invoke() {
        val studio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        studio.refreshPartnerApps()
        val test = studio.partnerAppsByPackage[campaign.appID]
        studio.cleanerProvider.value.let {
            val appUUID = campaign.appID
            // the store may only be opened within 30 minutes after a tracked view of the campaign
            if (it.settings.storage.get("config_EnableOpenInStoreValidation", false) &&
                it.settings.storage.get("config_EnableViewTracking", false)
            ) {
                it.loadViewHistory()
                val viewTime: Time? = it.viewHistory.viewTimes?.get(appUUID)
                // A missing view time becomes -1, so the check below rejects it as well.
                val minutesSinceView = if (viewTime != null) now().toMinutes() - viewTime.toMinutes() else -1L
                // Example: a view at minute 100 with now at minute 129 gives 29 and proceeds,
                // while now at minute 130 gives 30 and is rejected.
                if (minutesSinceView == -1L || minutesSinceView >= 30L) {
                    logAndDispatch(PlaytimeStudioException.Errors.VIEW_NOT_EXECUTED_WITHIN_30_MINUTES)
                    // let is inline, so this returns from invoke and skips the install checks and
                    // the click.
                    return
                }
            }
            // The install date is checked first. A known app with an install date counts as
            // already installed, and an unknown appID is reported as missing.
            if (null != test?.getInstallDate()) {
                logAndDispatch(PlaytimeStudioException.Errors.CAMPAIGN_ALREADY_INSTALLED)
            } else if (null == test) {
                logAndDispatch(PlaytimeStudioException.Errors.MISSING_CAMPAIGN_UUID)
            } else {
                test.executeClick(context, null, CampaignClickListener(listener, studio, test))
            }
        }
    }

    /**
     * Logs the error message, or an empty string if it has none, then hands the error's throwable
     * to the listener.
     */
    private fun logAndDispatch(error: PlaytimeStudioException.Errors) {
        PrivonorLogger.log(error.message ?: "")
        listener.onError(PlaytimeResponseError(error.throwable))
    }
}
