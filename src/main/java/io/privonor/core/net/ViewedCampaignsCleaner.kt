package io.privonor.core.net

internal class ViewedCampaignsCleaner(
        val viewTrackingTimeHolder: ViewedCampaignsCache,
        val executeEngagementConfigStateHolder: ApiConfig
) {
    // drops viewed campaigns that are no longer valid and stores the rest
    fun pruneInvalidCampaigns() {
        // Invalid entries are judged by RecentTimeCheck, which receives this cleaner.
        viewTrackingTimeHolder.pruneInvalidViewTrackingItems(
                RecentTimeCheck(this))
    }
}
