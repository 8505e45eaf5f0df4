/*
 * Starts passkey sign-in once the user accepts onboarding. It dispatches the acceptance event,
 * reads the stored first and last names, and then picks login or registration. With stored passkey
 * data it logs in and falls back through LoginFallbackAction; without that data it registers a new
 * passkey. Both paths report their outcome through one LoginRegistrationListener.
 */
package io.privonor.core.net

import android.app.Activity

internal class PasskeyLoginAction(
    private val registration: AuthenticationController,
    private val activity: Activity,
    private val finishAfter: Boolean
) : () -> Unit {

    override fun invoke() {
        val event = PlaytimeEvent("playtime_login_onboarding_accepted", EventOrigin.USER)
        registration.eventManager.dispatchEvent(activity, event)
        val registerService = registration.registerService
        val registrationListener = LoginRegistrationListener(registration, activity, finishAfter)
        // Names are stored under keys "f" and "g", and either may be null.
        val firstName = registerService.sharedPreferenceRepository.getString("f", null)
        val lastName = registerService.sharedPreferenceRepository.getString("g", null)
        val passkeyData = registerService.passkeyHolder.passkeyData
        if (passkeyData != null) {
            val loginSuccessAction = LoginSuccessAction(registrationListener)
            val loginFallbackAction =
                LoginFallbackAction(registerService, activity, firstName, lastName, registrationListener)
            registerService.passkey.login(
                activity,
                null,
                firstName,
                null,
                lastName,
                LoginFinishHandler(loginSuccessAction),
                loginFallbackAction
            )
        } else {
            // passkeyData is always null in this branch, so the uuid passed here is null.
            registerService.passkey.register(
                activity,
                firstName,
                lastName,
                passkeyData?.uuid,
                PasskeyCreatedHandler(registerService),
                UserRegisteredHandler(registerService, registrationListener),
                RegistrationFailureHandler(registrationListener)
            )
        }
    }
}
