package io.privonor.core.net

import android.app.Activity
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeCatalogLaunchListener
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams

/**
 * Opens the catalog (offer wall) screen: initialises the SDK for the options' user through
 * PlaytimeInitializer, then starts the catalog activity with the intent CatalogIntentProvider
 * builds. The listener hears the launch or the error.
 */
class PlaytimeCatalogController {
    /**
     * Handed to the catalog; while true the catalog shows every campaign.
     */
    var suppressCampaignCutoff = false

    fun showCatalog(activity: Activity, options: PlaytimeOptions?, listener: PlaytimeCatalogLaunchListener?) {
        PlaytimeInitializer.initializeWithCallbacks(
            options,
            InitType.IMPLICIT,
            {
                try {
                    val params = options?.params ?: PlaytimeParams.EMPTY
                    val intent = CatalogIntentProvider(this, ServiceLocator.appContext, params).invoke()
                    activity.startActivity(intent)
                    listener?.onCatalogLaunched()
                } catch (e: PlaytimeException) {
                    listener?.onError(e)
                }
            },
            { e -> listener?.onError(e as? PlaytimeException ?: PlaytimeException(e)) },
        )
    }

    companion object {
        /**
         * Sends "offerwall_first_impression" while the catalog has never been opened on this
         * install ("aho" is set once it opened).
         */
        @JvmStatic
        fun sendFirstImpression(context: android.content.Context, params: PlaytimeParams) {
            if (ServiceLocator.configStore.value.get("aho", false)) {
                return
            }
            ServiceLocator.eventManager.value.dispatchEvent(
                context,
                PlaytimeEvent("offerwall_first_impression", EventOrigin.PUBLISHER, params = params),
                null
            )
        }
    }
}
