package io.privonor.foundation

import android.app.Activity
import android.os.CancellationSignal
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import io.privonor.passkey.PasskeyException
import java.util.concurrent.Executor

/**
 * Asks the device's credential manager for passkeys: creates one for a registration and gets one
 * for a login. Both answer with the WebAuthn response JSON.
 */
class GoogleAuthClientAdapter(private val credentialManager: CredentialManager) {

    fun createPasskey(activity: Activity, requestJson: String, executor: Executor, onSuccess: (String) -> Unit, onFailure: (PasskeyException) -> Unit) {
        credentialManager.createCredentialAsync(
            activity,
            CreatePublicKeyCredentialRequest(requestJson),
            CancellationSignal(),
            executor,
            object : CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {
                override fun onResult(result: CreateCredentialResponse) {
                    val response = result as? CreatePublicKeyCredentialResponse
                    if (response == null) onFailure(PasskeyException("No passkey was created"))
                    else onSuccess(response.registrationResponseJson)
                }

                override fun onError(e: CreateCredentialException) = onFailure(PasskeyException(cause = e))
            }
        )
    }

    fun getPasskey(activity: Activity, requestJson: String, executor: Executor, onSuccess: (String) -> Unit, onFailure: (PasskeyException) -> Unit) {
        credentialManager.getCredentialAsync(
            activity,
            GetCredentialRequest(listOf(GetPublicKeyCredentialOption(requestJson))),
            CancellationSignal(),
            executor,
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    val credential = result.credential as? PublicKeyCredential
                    if (credential == null) onFailure(PasskeyException("No passkey was found"))
                    else onSuccess(credential.authenticationResponseJson)
                }

                override fun onError(e: GetCredentialException) = onFailure(PasskeyException(cause = e))
            }
        )
    }
}
