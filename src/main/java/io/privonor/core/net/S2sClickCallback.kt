/*
 * Handles the result of a server-to-server click request made from PrivonorActivity. On success it
 * records the click with ClickTracker, dispatches a click event and then runs S2sClickRunnable on
 * the UI thread. On failure it logs and shows an error on the activity.
 */
package io.privonor.core.net

import io.privonor.sdk.internal.PrivonorActivity
import java.lang.ref.WeakReference

internal class S2sClickCallback(
    private val activity: PrivonorActivity,
    private val clickAppId: String,
    private val campaignId: String,
    private val trackingToken: String,
) : NetworkCallback {
    override fun onSuccess(response: ApiResponse) {
        val act = activity
        val cAppId = clickAppId
        try {
            // The tracker is created lazily with the application context. The activity reference
            // is replaced only when it is missing, cleared or enqueued.
            if (ClickTracker.instance == null) ClickTracker.instance = ClickTracker(act.applicationContext)
            if (ClickTracker.activityRef == null || ClickTracker.activityRef!!.get() == null || ClickTracker.activityRef!!.isEnqueued) {
                ClickTracker.activityRef = WeakReference(act)
            }
            ClickTracker.track(response.token, cAppId)
            // The event name depends on whether the Play Store is available for the package named
            // in the response.
            val eventName = if (PlayStoreChecker.isPlayStoreAvailable(act, response.packageName))
                "campaign_s2s_click" else "campaign_s2s_click_no_playstore"
            act.eventManager.dispatchEvent(
                act,
                PlaytimeEvent(
                    eventName,
                    EventSource.USER,
                    additionalParams = hashMapOf(),
                    payload = hashMapOf("ClickAppId" to cAppId),
                    playtimeParams = null,
                ),
                null
            )
        } catch (e: Exception) {
            SdkLogger.log("w", "PrivonorActivity", null, e)
        }
        // This sits outside the try, so it runs even if tracking or event dispatch fails.
        act.runOnUiThread(S2sClickRunnable(act, cAppId))
    }

    override fun onError(e: Exception) {
        SdkLogger.log("w", "unable to execute s2s Click", null, e)
        activity.showError(campaignId, trackingToken, clickAppId, e)
    }
}
