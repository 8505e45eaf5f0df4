package io.privonor.core.net

/**
 * How a campaign rewards: by time played, or by advancing in the app.
 */
enum class CampaignType { TIME_BASED, ADVANCE }
