/*
 * Used as a no-argument callback, it resets the studio provider, clears the "iua" preference and
 * marks the login state as logged out, then reports success to the listener.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectResetListener
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeStudio

class ResetRewardsLambda(
    val listener: RewardsConnectResetListener
) : () -> Unit {
    override fun invoke() {
        (PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioImpl).reset()

        (ServiceLocator.loginStateProvider.value as LoginState).apply {
            preferences.set("iua", false)
            isLoggedIn = false
        }

        listener.onSuccess()
    }
}
