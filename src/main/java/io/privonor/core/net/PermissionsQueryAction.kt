/*
 * A deferred action that asks for permissions with the captured context and listener; the provider
 * and studio source are read when the action runs, not when it is built.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeStudio

internal class PermissionsQueryAction(private val context: Context, private val listener: PlaytimePermissionsListener): Function0<Unit> {
    override fun invoke() {
        PlaytimeStudio.getPlaytimeStudioProvider().getPermissions(context, PlaytimeStudio.getStudioSource(), listener)
    }
}
