package io.privonor.passkey

import com.squareup.moshi.JsonClass

/**
 * The passkey this device registered for Rewards Connect.
 */
@JsonClass(generateAdapter = true)
data class PasskeyData(val uuid: String)

/**
 * Why a passkey registration or login failed.
 */
class PasskeyException(message: String? = null, cause: Throwable? = null) : Exception(message ?: cause?.message, cause)

/**
 * A finished login: the server's message and the user's Rewards Connect id.
 */
data class LoginFinish(val message: String?, val rewardsConnectUuid: String?)
