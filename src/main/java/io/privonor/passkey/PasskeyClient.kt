/*
 * Declares passkey register and login operations, which report through callbacks rather than a
 * return value. It also holds a factory that builds the one implementation shown. create wires a
 * PasskeyLoginManager to a LoginApiAdapter backed by JoHttp and to a GoogleAuthClientAdapter that
 * holds a CredentialManager made from the given context. Both the manager and the API adapter
 * receive the same optional logger.
 */
package io.privonor.passkey

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.GoogleAuthClientAdapter
import io.privonor.foundation.LoginApiAdapter
import io.privonor.foundation.PasskeyLoginManager
import io.privonor.johttp.JoHttp
import io.privonor.logger.JoeLogger

interface PasskeyClient {
    /**
     * Of the identifiers, only rewardsConnectId must be given. onPasskeyCreated receives
     * PasskeyData, apart from the String passed to onSuccess.
     */
    fun register(
        activity: Activity,
        userId: String? = null,
        externalUserId: String? = null,
        rewardsConnectId: String,
        onPasskeyCreated: (PasskeyData) -> Unit,
        onSuccess: (String) -> Unit,
        onFailure: (PasskeyException) -> Unit
    )

    fun login(
        activity: Activity,
        sdkHash: String? = null,
        userId: String? = null,
        advertiserUserId: String? = null,
        externalUserId: String? = null,
        onSuccess: (LoginFinish) -> Unit,
        onFailure: (PasskeyException) -> Unit
    )

    companion object {
        fun create(
            context: Context,
            executorScope: JoExecutorScope,
            joHttp: JoHttp,
            logger: JoeLogger?
        ): PasskeyClient = PasskeyLoginManager(
            executorScope = executorScope,
            loginApiAdapter = LoginApiAdapter(joHttp = joHttp, logger = logger),
            googleAuthClientAdapter = GoogleAuthClientAdapter(
                credentialManager = CredentialManager.create(context = context)
            ),
            joeLogger = logger
        )
    }
}
