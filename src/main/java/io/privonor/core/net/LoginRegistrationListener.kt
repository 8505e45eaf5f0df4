/*
 * Handles the outcome of a passkey login or registration for an AuthenticationController. Both
 * outcomes mark authentication finished, notify every queued listener and then clear the list,
 * dispatch a user event and dismiss the sheet. A notification is shown only when finishAfter is
 * false. Success also sets the logged-in state, while failure resets the dismissing flag.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class LoginRegistrationListener(
    private val registration: AuthenticationController,
    private val activity: Activity,
    private val finishAfter: Boolean
) : RewardsConnectRegistrationListener {

    override fun onSuccess() {
        registration.authenticationStateHolder.setLoggedIn()
        registration.authenticationFinishedHolder.markFinished()
        registration.listeners.forEach { listener -> listener.onSuccess() }
        // Clearing right after notifying means a listener queued for this attempt hears one
        // outcome only.
        registration.listeners.clear()
        val event = PlaytimeEvent("playtime_login_screen_registration", EventOrigin.USER)
        registration.eventManager.dispatchEvent(activity, event)
        if (!finishAfter) {
            registration.registrationNotificationManager.showLoginNotification(
                activity,
                PlaytimeConstants.NOTIFICATION_ID_REGISTRATION_SUCCESS,
                PlaytimeConstants.NOTIFICATION_CHANNEL_REGISTRATION_SUCCESS
            )
        }
        // Dismissal comes last, after state, listeners and events are all updated.
        AuthenticationController.dismissSheet(registration)
    }

    override fun onFailure(e: RewardsConnectRegistrationFailureException) {
        // Only the failure path resets this flag; success leaves it as it is.
        registration.dismissing = false
        registration.authenticationFinishedHolder.markFinished()
        registration.listeners.forEach { listener -> listener.onFailure(e) }
        registration.listeners.clear()
        val event = PlaytimeEvent("playtime_login_cancelled_by_the_user", EventOrigin.USER)
        registration.eventManager.dispatchEvent(activity, event)
        if (!finishAfter) {
            registration.registrationNotificationManager.showLoginNotification(
                activity,
                PlaytimeConstants.NOTIFICATION_ID_REGISTRATION_CANCEL,
                PlaytimeConstants.NOTIFICATION_CHANNEL_REGISTRATION_CANCEL
            )
        }
        AuthenticationController.dismissSheet(registration)
    }
}
