/*
 * Continues the login once the start step yields a LoginOffer: it logs the offer's request and
 * asks the manager to fetch a credential on the given activity. A fetched credential goes to
 * LoginFinishAfterCredentialHandler for the finish request. A fetch failure goes to
 * CredentialFetchFailureHandler, and both handlers report through the same onFailure.
 */
package io.privonor.foundation

import android.app.Activity
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.PasskeyException

class LoginOfferAcceptedHandler(
    val manager: PasskeyLoginManager,
    val activity: Activity,
    val sdkHash: String?,
    val origin: String?,
    val onSuccess: (LoginFinish) -> Unit,
    val onFailure: (PasskeyException) -> Unit,
) : (LoginOffer) -> Unit {
    override fun invoke(loginOffer: LoginOffer) {
        manager.logger?.trace("Login started successfully. Getting credential...")?.withTag(LogTags.LOGIN_TAG)?.withData("Request", loginOffer.request)?.log()
        val manager1 = manager
        manager1.startLogin(
            activity,
            loginOffer,
            LoginFinishAfterCredentialHandler(manager = manager1, sdkHash = sdkHash, origin = origin, offer = loginOffer, onSuccess = onSuccess, onFailure = onFailure),
            CredentialFetchFailureHandler(manager = manager, offer = loginOffer, onFailure = onFailure),
        )
    }
}
