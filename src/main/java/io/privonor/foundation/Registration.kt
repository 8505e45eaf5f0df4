/*
 * Data class holding four strings for a registration, with value-based equality and copy.
 */
package io.privonor.foundation

internal data class Registration(
    val requestJson: String,
    val rewardsConnectId: String,
    val sdkAppName: String,
    val sessionId: String
)
