/*
 * Converts a set of raw campaign state strings into SDK enum values and an availability flag. Both
 * public methods first drop strings that match no CampaignStateCode value, and treat an empty
 * result as ready.
 */
package io.privonor.sdk

import io.privonor.core.net.CampaignStateCode

internal object PlaytimeCampaignsStateUtil {

    fun filterKnownCampaignStates(campaignsState: Set<String>): List<String> {
        return campaignsState.filter { state -> CampaignStateCode.entries.any { state == it.value } }
    }

    /**
     * Returns a single READY when no known code is present. Otherwise every input string, known or
     * not, is mapped by its literal text, and anything unmatched becomes READY.
     */
    fun getCampaignState(campaignsState: Set<String>): List<PlaytimeCampaignsState> {
        val knownCampaignStates = filterKnownCampaignStates(campaignsState)
        if (knownCampaignStates.isEmpty()) {
            // default to Ready
            return listOf(PlaytimeCampaignsState.READY)
        }

        return campaignsState.map {
            when (it) {
                "Blocked" -> PlaytimeCampaignsState.BLOCKED
                "VPN" -> PlaytimeCampaignsState.VPN_DETECTED
                "GeoMismatch" -> PlaytimeCampaignsState.GEO_MISMATCH
                else -> PlaytimeCampaignsState.READY
            }
        }
    }

    fun isCampaignsAvailable(campaignsState: Set<String>): Boolean {
        // if there is an unknown state coming from the backend,
        // treat the campaign state as Ready
        val knownCampaignStates = filterKnownCampaignStates(campaignsState)
        if (knownCampaignStates.isEmpty()) {
            return true
        }
        // True only when "Ready" is the sole known state, so any two known states give false.
        if (knownCampaignStates.size == 1) {
            val registeredState = knownCampaignStates.first()
            if (registeredState == "Ready") {
                return true
            }
        }
        return false
    }
}
