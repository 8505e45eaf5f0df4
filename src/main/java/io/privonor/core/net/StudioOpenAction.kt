/*
 * Opens the studio screen from an activity and reports the outcome to the listener. It first
 * ensures the provider is initialized, then checks the stored "i" consent flag, and only then
 * navigates. onOpened fires only when open returns normally.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio

class StudioOpenAction(
    val activity: Activity,
    val listener: DeeplinkListenerWrapper
) : () -> Unit {
    override fun invoke() {
        // The cast and ensureInitialized run outside the try block, so a failure here reaches the
        // caller instead of onError.
        val provider = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        provider.ensureInitialized()
        // Comparing against true makes a null value count as not given.
        val tosGiven = ServiceLocator.preferences.value.get("i", Boolean::class.java, false)
        // A missing ToS reports an error and returns, so opening is not attempted
        // and onOpened does not follow.
        if (tosGiven != true) {
            listener.onError(PlaytimeResponseError(PlaytimeException.Errors.TOS_NOT_GIVEN.throwable))
            return
        }
        try {
            provider.navigator.open(activity)
            listener.onOpened()
        } catch (e: Exception) {
            listener.onError(PlaytimeResponseError(e))
        }
    }
}
