/*
 * Opens a campaign through the studio implementation and reports the outcome to the listener. It
 * reports an error when the stored "i" flag is not true, calls onOpened after a successful open,
 * or calls onError with any exception caught while opening.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio

internal class PlaytimeCampaignOpener(
    private val activity: Activity,
    private val campaign: PlaytimeCampaign,
    private val listener: DeeplinkListenerWrapper,
) : () -> Unit {
    override fun invoke() {
        // The cast and prepare() run outside the try, so their exceptions reach the caller, not
        // the listener.
        val studio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        studio.prepare()

        val tosGiven = ServiceLocator.configStore.value.get("i", Boolean::class.java, false)
        // A null flag and a false flag are both treated as TOS_NOT_GIVEN.
        if (tosGiven != true) {
            listener.onError(
                PlaytimeResponseError(
                    PlaytimeException.Errors.TOS_NOT_GIVEN.throwable
                )
            )
            return
        }

        try {
            studio.campaignOpener.open(activity, campaign)
            // If onOpened itself throws, the listener also receives onError.
            listener.onOpened()
        } catch (e: Exception) {
            listener.onError(PlaytimeResponseError(e))
        }
    }
}
