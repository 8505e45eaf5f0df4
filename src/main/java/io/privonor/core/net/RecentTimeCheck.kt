package io.privonor.core.net

import io.privonor.utils.Time
import io.privonor.utils.now

class RecentTimeCheck(
    private val owner: ViewedCampaignsCleaner,
) : (Time?) -> Boolean {

    // True when the time lies less than 30 minutes back, or is missing.
    override fun invoke(time: Time?): Boolean {
        // A null time becomes -1 minutes, which is under 30, so missing times count as recent.
        val mins = time?.let { now().toMinutes() - it.toMinutes() } ?: -1L
        return mins < 30L
    }
}
