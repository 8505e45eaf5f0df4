/*
 * Replaces the cached partner-app map with the apps in a campaign response, keyed by package name.
 * A null response or app list leaves the map empty, and among duplicate package names the last app
 * wins.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.internal.PlaytimeStudioImpl

internal class PartnerAppMapper(
    private val partnerAppsHolder: PlaytimeStudioImpl,
) : (PlaytimeCampaignResponse?) -> Unit {
    override fun invoke(response: PlaytimeCampaignResponse?) {
        partnerAppsHolder.partnerAppMap.clear()
        val apps = response?.partnerApps
        apps?.forEach { app ->
            val key = app.packageName
            partnerAppsHolder.partnerAppMap[key] = app
        }
    }
}
