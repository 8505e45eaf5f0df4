package io.privonor.sdk

/**
 * A state of the user's campaigns, as the status details report it.
 */
enum class PlaytimeCampaignsState {
    READY,
    BLOCKED,
    VPN_DETECTED,
    GEO_MISMATCH,
}
