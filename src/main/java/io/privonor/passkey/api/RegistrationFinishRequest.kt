package io.privonor.passkey.api

import io.privonor.joshi.Json
import io.privonor.joshi.JsonClass
import io.privonor.utils.joshi.RawJson

/**
 * Request model for finishing the passkey registration.
 * 
 * @param rewardsConnectId The RewardsConnect UUID
 * @param sessionId The session UUID from registration start
 * @param registrationResponseJson The WebAuthn registration response (PublicKeyCredential) as RawJson
 * @param userId The user UUID
 */
@JsonClass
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
