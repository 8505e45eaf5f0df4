package io.privonor.foundation

import android.app.Activity
import io.privonor.executor.JoExecutorScope
import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.johttp.withHeader
import io.privonor.logger.JoeLogger
import io.privonor.logger.LogTag
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.PasskeyClient
import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException
import org.json.JSONObject

/**
 * The passkey flows of Rewards Connect. Each flow asks the backend to start, lets the credential
 * manager create or get the passkey, then hands its WebAuthn response to the backend to finish.
 */
class PasskeyLoginManager(
    private val executorScope: JoExecutorScope,
    private val loginApiAdapter: LoginApiAdapter,
    private val googleAuthClientAdapter: GoogleAuthClientAdapter,
    private val joeLogger: JoeLogger?,
) : PasskeyClient {

    override fun register(
        activity: Activity,
        userId: String?,
        externalUserId: String?,
        rewardsConnectId: String,
        onPasskeyCreated: (PasskeyData) -> Unit,
        onSuccess: (String) -> Unit,
        onFailure: (PasskeyException) -> Unit
    ) {
        val start = JSONObject().put("UserUUID", userId).put("ExternalUserID", externalUserId).put("RewardsConnectUUID", rewardsConnectId)
        post("v1/app-connect/passkey/registration/start", start, null, onFailure) { answer ->
            val sessionId = answer.getString("SessionUUID")
            val options = answer.getJSONObject("Options").getJSONObject("publicKey").toString()
            googleAuthClientAdapter.createPasskey(activity, options, executorScope.ui, { response ->
                onPasskeyCreated(PasskeyData(rewardsConnectId))
                val finish = JSONObject().put("RewardsConnectUUID", rewardsConnectId).put("SessionUUID", sessionId)
                    .put("WebauthnRequest", JSONObject(response)).put("UserUUID", userId)
                post("v1/app-connect/passkey/registration/finish", finish, null, onFailure) { done ->
                    trace("Registration finished", done.optString("message"))
                    onSuccess(done.optString("message"))
                }
            }, onFailure)
        }
    }

    override fun login(
        activity: Activity,
        sdkHash: String?,
        userId: String?,
        advertiserUserId: String?,
        externalUserId: String?,
        onSuccess: (LoginFinish) -> Unit,
        onFailure: (PasskeyException) -> Unit
    ) {
        val start = JSONObject().put("UserUUID", userId).put("AdvertiserUserUUID", advertiserUserId).put("ExternalUserID", externalUserId)
        post("v1/app-connect/passkey/login/start", start, sdkHash, onFailure) { answer ->
            val sessionId = answer.getString("SessionUUID")
            val options = answer.getJSONObject("Options").getJSONObject("publicKey").toString()
            googleAuthClientAdapter.getPasskey(activity, options, executorScope.ui, { response ->
                val finish = JSONObject().put("SessionUUID", sessionId).put("AdvertiserUserUUID", advertiserUserId)
                    .put("WebauthnRequest", JSONObject(response))
                post("v1/app-connect/passkey/login/finish", finish, sdkHash, onFailure) { done ->
                    trace("Login finished", done.optString("message"))
                    onSuccess(LoginFinish(done.optString("message"), done.optString("RewardsConnectUUID")))
                }
            }, onFailure)
        }
    }

    /**
     * Posts a JSON body to the backend; the JSON answer goes to onAnswer, a failure to onFailure.
     */
    private fun post(path: String, body: JSONObject, sdkHash: String?, onFailure: (PasskeyException) -> Unit, onAnswer: (JSONObject) -> Unit) {
        val post = Request.post(Request.stringToUrl(path)) { builder ->
            builder.body { it.bytes(body.toString().toByteArray(), "application/json; charset=utf-8") }
        }
        val request = sdkHash?.let { post.withHeader("Privonor-SDKHash", it) } ?: post
        Call(loginApiAdapter.joHttp, request, String::class.java)
            .onSuccess { response ->
                try {
                    onAnswer(JSONObject(response.body))
                } catch (e: Exception) {
                    onFailure(PasskeyException(cause = e))
                }
            }
            .onFailure { error -> onFailure(PasskeyException(message = "Request $path failed", cause = error)) }
            .enqueue()
    }

    private fun trace(message: String, serverMessage: String) {
        joeLogger?.trace(message)?.withTag(PASSKEY_TAG)?.withData("Message" to serverMessage)?.log()
    }

    private companion object {
        val PASSKEY_TAG = LogTag("Passkey")
    }
}
