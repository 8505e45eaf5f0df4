package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio

class OpenStudioAction (
    private val activity: Activity,
    private val campaign: PlaytimeCampaign,
    private val listener: DeeplinkListenerWrapper
    ) : () -> Unit {
    override fun invoke() {
        // The cast fails unless the provider is a PlaytimeStudioImpl. ensureReady runs outside the
        // try, so its exceptions reach the caller and not the listener.
        val ref = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        ref.ensureReady()
        try {
            ref.catalogController.open(activity, campaign)
            // onOpened is inside the try, so an exception thrown by the listener also calls
            // onError.
            listener.onOpened()
        } catch (e: Exception) {
            listener.onError(PlaytimeResponseError(e))
            // The open event is tracked only after a successful open.
            return
        }

        try {
            val method = "studio_chatbot_opened"
            val context = ServiceLocator.getAppContext()
            val event = PlaytimeEvent2(method, EventSource.USER)
            // A failure while dispatching the event is swallowed, so tracking can never break the
            // open flow.
            ServiceLocator.eventDispatcher.value.dispatchEvent(context, event, ExtraPayload(StudioSourceType.STUDIO))
        } catch (e: Exception) {
            // ignore tracking failure
        }
    }

}
