/*
 * Logs a trace, then turns a successful registration start response into RegistrationData for the
 * success callback.
 */
package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.api.RegistrationStartResponse

class RegistrationStartSuccessHandler(
    val client: LoginApiAdapter,
    val onSuccess: RegistrationSuccessCallback,
) : (Response) -> Unit {
    override fun invoke(response: Response) {
        client.logger?.trace("Successfully called registration start")?.withTag(LogTags.REGISTRATION_TAG, LogTags.REPOSITORY_TAG)?.log()
        // The body is cast without a check, so a body of any other type throws ClassCastException
        // here. Fields are renamed on the way: options.requestJson becomes requestOptions and
        // sdkAppName becomes appId.
        val value = response.body as RegistrationStartResponse
        onSuccess.invoke(
            RegistrationData(
                requestOptions = value.options.requestJson,
                rewardsConnectId = value.rewardsConnectId,
                appId = value.sdkAppName,
                sessionId = value.sessionId,
            )
        )
    }
}
