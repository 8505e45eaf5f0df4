/*
 * Each call builds a new ViewedCampaignsCache over the shared ServiceLocator storage.
 */
package io.privonor.core.net

internal object ViewedCampaignsCacheFactory : () -> ViewedCampaignsCache {
    override fun invoke(): ViewedCampaignsCache = ViewedCampaignsCache(ServiceLocator.storage.value)
}
