/*
 * Asks the user for usage permission on behalf of the caller.
 */
package io.privonor.core.net

import android.app.Activity

import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeStudio

internal class PermissionsRequestAction(
    private val activity: Activity,
    private val listener: PlaytimePermissionsListener
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException for any other provider type; checkInitialized runs before the
        // request is made.
        val playtimeStudio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl
        playtimeStudio.checkInitialized()
        // Both the response task and the exception handler hold the same listener, so success and
        // failure each come back to it.
        playtimeStudio.permissionManager.requestUsagePermission(
            activity, PermissionsResponseTask(
                listener,
                playtimeStudio,
                activity
            ), PermissionsExceptionHandler(listener)
        )
    }
}
