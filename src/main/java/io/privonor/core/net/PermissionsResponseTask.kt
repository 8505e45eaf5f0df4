/*
 * Builds a permissions response from the stored "i" flag and the usage-permission check for the
 * activity, then delivers it through listener.onReceived on the calling thread.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimePermissions
import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimePermissionsResponse

internal class PermissionsResponseTask(
    private val listener: PlaytimePermissionsListener,
    studio: PlaytimeStudioImpl,
    private val activity: Activity,
) : () -> Unit {

    override fun invoke() {
        val configStore = ServiceLocator.configStore
        val isFirstInit = configStore.getBoolean("i", false)
        val hasConnection = DateParser.hasUsagePermission(activity)
        // Both values are read on each invocation, so the response reflects their state when the
        // task runs, not when it was constructed.
        val permissions = PlaytimePermissions(isFirstInit, hasConnection)
        val response = PlaytimePermissionsResponse(permissions)
        listener.onReceived(response)
    }
}
