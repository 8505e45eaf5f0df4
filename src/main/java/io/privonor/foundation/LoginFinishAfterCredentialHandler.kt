/*
 * Takes the credential JSON fetched on the device and sends it, with the offer's rewardsConnectId
 * and origin, as a login finish POST. A decoded LoginFinishResponse ends in
 * LoginFinishSuccessHandler, which logs and calls onSuccess. An HTTP failure ends in
 * LoginFinishFailureHandler, which wraps it in a PasskeyException for onFailure.
 */
package io.privonor.foundation

import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.johttp.RetryPolicy
import io.privonor.johttp.withHeader
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.PasskeyException
import io.privonor.passkey.api.LoginFinishRequest
import io.privonor.passkey.api.LoginFinishResponse
import io.privonor.utils.joshi.RawJson

class LoginFinishAfterCredentialHandler(
    val manager: PasskeyLoginManager,
    val sdkHash: String?,
    val origin: String?,
    val offer: LoginOffer,
    val onSuccess: (LoginFinish) -> Unit,
    val onFailure: (PasskeyException) -> Unit,
) : (String) -> Unit {
    override fun invoke(response: String) {
        manager.logger?.trace("Credential was fetched successfully. Calling Login finish...")?.withTag(LogTags.LOGIN_TAG)?.withData("ResponseJson", response)?.log()
        val client = manager.client
        val success: (LoginFinish) -> Unit = LoginFinishSuccessHandler(manager = manager, onSuccess = onSuccess)
        val failureHandler = LoginFinishFailureHandler(onFailure = onFailure)
        // Reading value builds the lazy client on its first use and reuses it on later calls.
        val joHttp = client.lazyHttp.value
        val loginFinishRequest = LoginFinishRequest(offer.rewardsConnectId, origin, RawJson(response))
        val post = Request.post(
            Request.stringToUrl("https://api.backend.example/v1/app-connect/passkey/login/finish"),
            LoginFinishPostBuilder(LoginFinishPostAction, loginFinishRequest),
        )
        // The SDK hash header is only sent when one is known.
        val request = sdkHash?.let { post.withHeader("Privonor-SDKHash", it) } ?: post
        // The chain sets the response type, both outcome handlers and an exponential retry policy
        // given 3 before enqueue hands the call off.
        Call(joHttp, request, LoginFinishResponse::class.java)
            .onSuccess(LoginFinishResponseHandler(client, success))
            .onFailure(LoginFinishErrorHandler(client, failureHandler))
            .withRetry(RetryPolicy.exponential(3))
            .enqueue()
    }
}
