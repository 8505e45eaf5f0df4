package io.privonor.passkey.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response model from starting a passkey registration.
 *
 * @param sessionId Server-provided session identifier.
 * @param rewardsConnectId The RewardsConnect UUID.
 * @param isAlreadyRegistered Whether this device/user is already registered.
 * @param sdkAppName The SDK app name.
 * @param options The WebAuthn creation options.
 */
@JsonClass(generateAdapter = true)
data class RegistrationStartResponse(
    @Json(name = "IsAlreadyRegistered")
    val isAlreadyRegistered: Boolean,
    @Json(name = "Options")
    val options: RequestOptions,
    @Json(name = "RewardsConnectUUID")
    val rewardsConnectId: String,
    @Json(name = "SdkAppName")
    val sdkAppName: String,
    @Json(name = "SessionUUID")
    val sessionId: String
)
