/*
 * Rebuilds the studio's partnerAppsByPackage map from a campaign response, keyed by package name.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.internal.PlaytimeStudioImpl

import kotlin.Unit

class CampaignResponseHandler(val owner: PlaytimeStudioImpl) :
    (PlaytimeCampaignResponse?) -> Unit {
    override fun invoke(result: PlaytimeCampaignResponse?) {
        val provider = owner
        // The map is cleared first, so a null response or null partner list leaves it empty. A
        // repeated package name keeps the last app.
        provider.partnerAppsByPackage.clear()
        result?.partnerApps?.forEach { partnerApp ->
            provider.partnerAppsByPackage[partnerApp.getPackageName()] = partnerApp
        }
    }

}
