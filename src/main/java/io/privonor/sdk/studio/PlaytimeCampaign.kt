/*
 * Holds one campaign as a tree of read-only value objects: the outer class carries app and
 * campaign fields plus optional media, promotion and event configuration, which in turn holds
 * reward action lists, multipliers and cashback data with its reward events. No code here parses
 * or validates anything, and most fields are nullable, so callers handle absence themselves.
 */
package io.privonor.sdk.studio

/**
 * campaignUUID is the only var in the whole tree; it takes part in the generated equals and
 * hashCode, so reassigning it changes both for that instance.
 */
data class PlaytimeCampaign(

    var campaignUUID: String?,

    val appName: String,

    val appDescription: String,

    val appID: String,

    val installedAt: String?,

    val uninstalledAt: String?,

    val rewardingExpiresAfter: Int?,

    val rewardingExpiresAt: String?,

    val campaignExpiresAt: String?,

    val eventConfig: EventConfig?,

    val appCategory: String?,

    val campaignType: String?,

    val featuredPosition: Int?,

    val score: Float?,

    val image: PlaytimeMedia?,

    val video: PlaytimeMedia?,

    val iconImage: String?,

    val promotion: PlaytimePromotion?,

    val isCompleted: Boolean

) {
    /**
     * Nested classes are not inner, so each can be built without a PlaytimeCampaign instance.
     */
    data class PlaytimePromotion(
        val name: String?,

        val promotionDescription: String?,

        val boostFactor: Float?,

        val startTime: String?,

        val endTime: String?,

        val targetingType: String?
    )

    /**
     * The four lists are non-null, so an empty list rather than null means no entries, while every
     * total may be null.
     */
    data class EventConfig(

        val sequentialActions: List<PlaytimeRewardAction>,

        val bonusActions: List<PlaytimeRewardAction>,

        val timeBasedActions: List<PlaytimeRewardAction>,

        val totalCoinsCollected: Int?,

        val totalCoinsPossible: Int?,

        val secondsToNextLevel: Int?,

        val totalOriginalCoinsPossible: Int?,

        val cashbackReward: PlaytimeCashbackConfig?,

        val multipliersActions: List<PlaytimeRewardActionMultiplier>,

        val totalSequentialCoins: Int?,

        val totalOriginalSequentialCoins: Int?,

        val totalBonusCoins: Int?,

        val totalOriginalBonusCoins: Int?
    )

    data class PlaytimeCashbackConfig(
        val exchangeRate: Float?,

        val cashbackDescription: String?,

        val maxLimitPerCampaignUSD: Float?,

        val maxLimitPerCampaignCoins: Float?,

        val completedRewards: PlaytimeCashbackReward?,

        val pendingRewards: PlaytimeCashbackReward?
    )

    /**
     * totalCoins may be null, but events must be present, even if empty.
     */
    data class PlaytimeCashbackReward(
        val totalCoins: Int?,

        val events: List<PlaytimeCashbackRewardEvent>,
    )

    data class PlaytimeCashbackRewardEvent(
        val coins: Int?,
        val processAt: String?,
        val receivedAt: String?
    )

    /**
     * Only taskType and amount are required; every other field may be null.
     */
    data class PlaytimeRewardAction(

        val name: String?,

        val taskDescription: String?,

        val level: Int?,

        val taskType: String,

        val playDuration: Int?,

        val amount: Int,

        val rewardedAt: String?,

        val rewardsCount: Int?,

        val completedRewards: Int?,

        val timedCoinsDuration: Int?,

        val timedCoins: Int?,

        val originalCoins: Int?,

        val isTimed: Boolean?,

        val isRewardedForPromotion: Boolean?,

        val boosterExpiresAt: String?
    )

    data class PlaytimeRewardActionMultiplier(

        val eventName: String?,

        val eventDescription: String?,

        val multiplierFactorPercentage: Int?,

        val multiplierLevels: Int?,

        val status: String?,

        val usedLevels: Int?
    )

    data class PlaytimeMedia(

        val portrait: String?,

        val landscape: String?
    )
}
