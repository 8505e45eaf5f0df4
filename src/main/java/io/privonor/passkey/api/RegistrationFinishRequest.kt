package io.privonor.passkey.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.privonor.utils.joshi.RawJson

/**
 * Request model for finishing the passkey registration.
 * 
 * @param rewardsConnectId The RewardsConnect UUID
 * @param sessionId The session UUID from registration start
 * @param registrationResponseJson The WebAuthn registration response (PublicKeyCredential) as RawJson
 * @param userId The user UUID
 */
@JsonClass(generateAdapter = true)
data class RegistrationFinishRequest(
    @Json(name = "RewardsConnectUUID")
    val rewardsConnectId: String,
    @Json(name = "SessionUUID")
    val sessionId: String,
    @Json(name = "WebauthnRequest")
    val registrationResponseJson: RawJson,
    @Json(name = "UserUUID")
    val userId: String?
)
