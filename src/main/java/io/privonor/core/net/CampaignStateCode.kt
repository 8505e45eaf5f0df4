package io.privonor.core.net

/**
 * The campaign states the backend names, by their value.
 */
enum class CampaignStateCode(val value: String) {
    READY("Ready"),
    BLOCKED("Blocked"),
    VPN("VPN"),
    GEO_MISMATCH("GeoMismatch"),
}
