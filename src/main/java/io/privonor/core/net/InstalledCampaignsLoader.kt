package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.PlaytimeStudioImpl

/**
 * Loads installed campaigns when invoked; every outcome reaches the listener, either as an error
 * here or through the init action and error handler.
 */
internal class InstalledCampaignsLoader(
    private val sdk: PlaytimeStudioImpl,
    private val context: Context,
    private val options: PlaytimeOptions?,
    private val listener: CampaignsListener,
    private val callback: CampaignCallback?,
) : () -> Unit {
    override fun invoke() {
        val store = sdk.campaignStore
        val safeContext = DateParser.resolveContext(context)
        // Without a usable context nothing can be initialized, so the listener gets a
        // ContextNullException error and initialization is skipped.
        if (safeContext == null) {
            Logger.log("Cannot get installed campaigns because the context is null")
            listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(ContextNullException()))
            return
        }
        // Initialization is implicit; fetching happens inside the init action only after the SDK
        // is ready.
        PlaytimeInitializer.initializeWithCallbacks(
            sdkConfiguration = options,
            initType = InitType.IMPLICIT,
            initAction = PlaytimeInitAction(
                campaignStore = store,
                safeContext = safeContext,
                options = options,
                listener = listener,
                callback = callback,
            ),
            errorHandler = CampaignFetchErrorHandler(listener),
        )
    }
}
