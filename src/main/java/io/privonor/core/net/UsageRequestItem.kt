package io.privonor.core.net

/**
 * One usage interval as the usage request sends it.
 */
data class UsageRequestItem(
    val appId: String?,
    val startAt: String,
    val stopAt: String,
    val campaignApp: Boolean,
)
