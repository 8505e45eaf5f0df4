/*
 * Runs one engagement on a studio campaign and reports the outcome through
 * PlaytimeExecuteEngagementListener. invoke first calls ensureReady, then looks up the campaign's
 * partner app by appID, then branches on the engagement type. DEFAULT runs a view, gated by a
 * stored setting and a 30-minute throttle per campaign. ENGAGED runs an engagement click, gated by
 * a second setting. On the view path the viewed-campaign store is cleaned, read and updated, in
 * that order, before executeView starts.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.EngagementClickCallback
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.internal.ViewTrackingCallback
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeEngagementType
import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException
import io.privonor.utils.Time
import io.privonor.utils.now

class ExecuteEngagementAction(
    private val context: Context,
    private val campaign: PlaytimeCampaign,
    private val engagementType: PlaytimeEngagementType,
    private val listener: PlaytimeExecuteEngagementListener,
) : Function0<Unit> {

    override fun invoke() {
        // The cast requires the registered provider to be PlaytimeStudioImpl; any other type
        // throws ClassCastException here.
        val instance: PlaytimeStudioImpl = PlaytimeStudio.playtimeStudioProvider as PlaytimeStudioImpl
        instance.ensureReady()

        // An unknown appID reports MISSING_CAMPAIGN_UUID without looking at the engagement type.
        when (val app = instance.partnerApps[campaign.appID]) {
            null -> {
                listener.onError(
                    PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_CAMPAIGN_UUID.throwable)
                )
            }

            else -> {
                when (engagementType) {
                    PlaytimeEngagementType.DEFAULT -> {
                        val isViewTrackingEnabled =
                            instance.configStore().storage.get("config_EnableViewTracking", false)
                        // The trigger event is dispatched before the enabled check, so it is sent
                        // even when view tracking is off.
                        val event = PlaytimeEvent("view_tracking_method_triggered", EventOrigin.USER)
                        instance.eventManager().dispatchEvent(context, event)

                        if (!isViewTrackingEnabled) {
                            Logger.log("View Tracking feature is not enabled")
                            listener.onFinished()
                            return
                        }

                        val viewedCleaner = instance.viewedCleaner()
                        val appId = campaign.appID
                        // Cleaning runs before the lookup, so entries the cleaner removes cannot
                        // throttle this call.
                        viewedCleaner.clean()
                        val lastViewed: Time? = viewedCleaner.store.viewedCampaigns?.get(appId)
                        // -1 marks a campaign that has never been viewed. Example: viewed at
                        // minute 1000 and now at 1020 gives 20, which is inside the window, so the
                        // call finishes without a view. Now at 1030 gives 30, and the view
                        // proceeds.
                        val minutesSinceViewed =
                            if (lastViewed != null) now().toMinutes() - lastViewed.toMinutes() else -1L

                        // a campaign viewed within the last 30 minutes is not tracked again
                        if (minutesSinceViewed >= 0L && minutesSinceViewed < 30L) {
                            listener.onFinished()
                            return
                        } else {
                            val viewedAt = now()
                            val store = viewedCleaner.store
                            // Builds a new map rather than mutating the stored one, and writes
                            // storage before the in-memory field. The time is recorded before
                            // executeView runs, so a call in the next 30 minutes is throttled
                            // whatever the view's outcome.
                            val updated = HashMap(store.viewedCampaigns ?: emptyMap())
                            updated[appId] = viewedAt
                            store.storage.trySetObjectMap("viewedCampaigns", updated, Time::class.java)
                            store.viewedCampaigns = updated
                        }

                        val viewCallback = ViewTrackingCallback(listener, instance, campaign)
                        app.apply {
                            // Resets the app's viewing and engaging flags before the view starts.
                            viewing.set(false)
                            engaging.set(false)

                            // Uses the application context and default PlaytimeParams.
                            // ViewTrackingCallback, built with the listener, receives the result.
                            executeView(
                                context.applicationContext,
                                null,
                                PlaytimeParams.Builder().build(),
                                viewCallback
                            )
                        }
                    }

                    PlaytimeEngagementType.ENGAGED -> {
                        // The setting defaults to false, so engaged clicks are refused with
                        // ENGAGED_CLICKS_NOT_ALLOWED unless it is stored as true.
                        if (!instance.configStore().storage.get("config_UseEngagedClicks", false)) {
                            listener.onError(
                                PlaytimeResponseError(PlaytimeStudioException.Errors.ENGAGED_CLICKS_NOT_ALLOWED.throwable)
                            )
                            return
                        }

                        val clickCallback = EngagementClickCallback(listener)

                        app.executeEngagementClick(context, clickCallback)
                    }

                    else -> {
                        // no-op
                    }
                }
            }
        }
    }
}
