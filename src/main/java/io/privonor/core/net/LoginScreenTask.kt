/*
 * Queues a passkey login with isTokenError set to false on the CPU executor scope.
 */
package io.privonor.core.net

import android.app.Activity

internal class LoginScreenTask(
    private val host: AuthenticationController,
    private val activity: Activity
) : () -> Unit {

    override fun invoke() {
        val action = PasskeyLoginAction(host, activity, isTokenError = false)

        // invoke returns at once without waiting for the login.
        ExecutorHolder.getExecutorScope().cpu(action)
    }
}
