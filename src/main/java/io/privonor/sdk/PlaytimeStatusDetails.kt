/*
 * Groups a fraud flag, an availability flag and the mapped campaign states.
 */
package io.privonor.sdk

data class PlaytimeStatusDetails(
    val isFraud: Boolean,
    val campaignsAvailable: Boolean,
    val campaignsState: List<PlaytimeCampaignsState>
)
