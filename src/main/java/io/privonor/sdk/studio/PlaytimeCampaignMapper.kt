/*
 * Converts a partner app payload into the public campaign model exposed by the SDK.
 * constructCampaignFrom is the entry point: it first builds the EventConfig from the reward
 * sections, then assembles the campaign from identity fields, dates, media and promotion data.
 * Dates pass through DateFormatter, several text fields through sanitize, and URLs through
 * MediaUrlBuilder.normalize. toCashbackReward is reused for both the completed and pending
 * cashback rewards, and toRewardAction is shared by sequential and bonus events. The object holds
 * no state, so calls need no particular order.
 */
package io.privonor.sdk.studio

import io.privonor.core.net.DateFormatter
import io.privonor.core.net.sanitize
import io.privonor.sdk.custom.PlaytimeAdvancePlusEvent
import io.privonor.sdk.custom.PlaytimeInAppPurchaseReward
import io.privonor.sdk.internal.PlaytimePartnerApp
import io.privonor.sdk.studio.PlaytimeCampaign.EventConfig
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeCashbackConfig
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeMedia
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimePromotion
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeRewardAction
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeRewardActionMultiplier
import io.privonor.sdk.studio.helper.MediaUrlBuilder
import java.util.Date

/**
 * Utility class for converting internal campaign data models to public-facing SDK models.
 *
 * The `PlaytimeCampaignMapper` centralizes logic for translating raw campaign configuration,
 * events, rewards, and metadata into the simplified model classes exposed by the SDK.
 *
 * Responsibilities:
 * - Map internal reward configurations (e.g., cashback, multiplier, level-based) to public types
 * - Build structured [PlaytimeCampaign] objects from [PlaytimePartnerApp]
 * - Sanitize text fields and normalize media URLs
 * - Handle nullability of the source fields
 */
internal object PlaytimeCampaignMapper {

    /**
     * Converts an internal cashback reward object into a public [PlaytimeCampaign.PlaytimeCashbackReward].
     *
     * Each event is mapped such that:
     * - Only the required fields are preserved
     * - Date fields are converted to formatted strings
     * - Null-safe handling of the date fields
     *
     * @param reward The internal [PlaytimeInAppPurchaseReward] object, or null.
     * @return A [PlaytimeCampaign.PlaytimeCashbackReward] instance, or null if `reward` is null.
     */
    internal fun toCashbackReward(reward: PlaytimeInAppPurchaseReward?): PlaytimeCampaign.PlaytimeCashbackReward? {
        // A missing reward maps to null rather than to an empty reward, so the completed or
        // pending slot in the cashback config stays null when the source has none.
        if (reward == null) return null

        // Events keep their source order. Each date is formatted only when present, so an event
        // with no processAt keeps a null processAt instead of a formatted placeholder.
        return PlaytimeCampaign.PlaytimeCashbackReward(
            totalCoins = reward.totalCoins,
            events = reward.events.map { event ->
                PlaytimeCampaign.PlaytimeCashbackRewardEvent(
                    coins = event.coins,
                    processAt = event.processAt?.let { DateFormatter.format(it) },
                    receivedAt = event.receivedAt?.let { DateFormatter.format(it) },
                )
            },
        )
    }

    /**
     * Constructs a full [PlaytimeCampaign] model from a [PlaytimePartnerApp] payload.
     *
     * Major sections mapped:
     * - Core identity fields (`uuid`, `name`, `packageName`, etc.)
     * - Reward configurations (sequential, bonus, timed levels, cashback, multipliers)
     * - Media URLs (icon, images, videos)
     * - Promotion metadata (name, description, factor, event timing, targeting type)
     */
    fun constructCampaignFrom(playtimePartnerApp: PlaytimePartnerApp): PlaytimeCampaign {
        // The event config is built before the campaign so it can be passed in whole. A missing
        // advancePlusConfig or rewardConfig yields empty event and level lists, not null. Both
        // sequential and bonus events receive the campaign install date. Level seconds and value
        // are narrowed with toInt. A coinsCollected of -1 marks "unknown" and becomes null, while
        // 0 stays 0. Multipliers appear only when isPlaytimeWithMultiplier is exactly true: a null
        // or false flag makes takeIf yield null, and orEmpty turns that into an empty list.
        val config = EventConfig(
            sequentialEvents = playtimePartnerApp.advancePlusConfig?.sequentialEvents.orEmpty().map { event ->
                event.toRewardAction(eventType = "sequential", playtimePartnerApp.installDate)
            },
            bonusEvents = playtimePartnerApp.advancePlusConfig?.bonusEvents.orEmpty().map { event ->
                event.toRewardAction(eventType = "bonus", playtimePartnerApp.installDate)
            },
            levels = playtimePartnerApp.rewardConfig.orEmpty().map { level ->
                PlaytimeCampaign.PlaytimeRewardAction(
                    level = level.level,
                    eventType = "playtime",
                    seconds = level.seconds.toInt(),
                    coins = level.value.toInt(),
                    rewardedAt = level.rewardedAt?.let { DateFormatter.format(it) },
                    coinsWithoutPromotion = level.coinsWithoutPromotion.toInt(),
                )
            },
            collectedCoins = if (playtimePartnerApp.coinsCollected == -1) null else playtimePartnerApp.coinsCollected,
            totalCoins = playtimePartnerApp.totalRewardCoins,
            secondsToNextLevel = playtimePartnerApp.secondsToNextLevel,
            originalTotalCoins = playtimePartnerApp.originalTotalRewardCoins,
            cashbackConfig = playtimePartnerApp.inAppPurchaseRewardConfig?.let {
                // Built only when the in-app purchase config exists. completedRewards and
                // pendingRewards are converted separately, so either one can be null while the
                // other is set.
                PlaytimeCashbackConfig(
                    exchangeRate = it.exchangeRate,
                    exchangeDescription = it.description,
                    maxLimitPerCampaignUSD = it.maxLimitPerCampaignUSD,
                    maxLimitPerCampaignCoins = it.maxLimitPerCampaignCoins,
                    completedRewards = toCashbackReward(it.completedRewards),
                    pendingRewards = toCashbackReward(it.pendingRewards),
                )
            },
            multipliers = playtimePartnerApp.timedRewardMultiplierConfig
                ?.takeIf { it.isPlaytimeWithMultiplier == true }
                ?.events.orEmpty().map { event ->
                    PlaytimeRewardActionMultiplier(
                        name = event.eventName,
                        description = event.description,
                        multiplierValue = event.multiplierFactorPercentage,
                        multiplierLevels = event.multiplierLevels,
                        status = event.status?.value,
                        usedLevels = event.usedLevels,
                    )
                },
            sequentialCoins = playtimePartnerApp.advancePlusConfig?.totalSequentialCoins,
            sequentialCoinsWithoutPromotion = playtimePartnerApp.advancePlusConfig?.totalSequentialCoinsWithoutPromotion,
            bonusCoins = playtimePartnerApp.advancePlusConfig?.totalBonusCoins,
            bonusCoinsWithoutPromotion = playtimePartnerApp.advancePlusConfig?.totalBonusCoinsWithoutPromotion,
        )

        // rewardingExpiresAfter and position use -1 to mean absent and map to null. For example,
        // position -1 gives null and position 3 stays 3. uuid, appCategory, campaignType and the
        // media URLs are sanitized, but name, description and packageName are passed through as
        // they are.
        return PlaytimeCampaign(
            uuid = playtimePartnerApp.campaignUUID?.sanitize(),
            name = playtimePartnerApp.name,
            description = playtimePartnerApp.description,
            packageName = playtimePartnerApp.packageName,
            installDate = playtimePartnerApp.installDate?.let { DateFormatter.format(it) },
            uninstallDate = playtimePartnerApp.uninstallDate?.let { DateFormatter.format(it) },
            rewardingExpiresAfter = playtimePartnerApp.rewardingExpiresAfter.takeIf { it != -1 },
            offerExpiresAt = playtimePartnerApp.offerExpiresAt?.let { DateFormatter.format(it) },
            expiresAt = playtimePartnerApp.expiresAt?.let { DateFormatter.format(it) },
            eventConfig = config,
            appCategory = playtimePartnerApp.appCategory?.sanitize(),
            campaignType = playtimePartnerApp.campaignType?.sanitize(),
            position = playtimePartnerApp.position.takeIf { it != -1 },
            score = playtimePartnerApp.score,
            portraitMedia = listOf(
                playtimePartnerApp.portraitImageURL?.sanitize(),
                playtimePartnerApp.landscapeImageURL?.sanitize(),
            ).takeIf { it.any { m -> !m.isNullOrEmpty() } }?.let {
                // The list order fixes the roles: index 0 is the portrait image and index 1 is the
                // landscape image. The media object is created when at least one sanitized URL is
                // non-null and non-empty. If the portrait URL is null and the landscape URL is
                // "x", the object is still built, and both slots go through normalize.
                PlaytimeMedia(portraitUrl = MediaUrlBuilder.normalize(it[0]), landscapeUrl = MediaUrlBuilder.normalize(it[1]))
            },
            videoMedia = listOf(
                playtimePartnerApp.portraitVideoURL?.sanitize(),
                playtimePartnerApp.videoURL?.sanitize(),
            ).takeIf { it.any { m -> !m.isNullOrEmpty() } }?.let {
                // The same pattern applies to video: portraitVideoURL fills the portrait slot and
                // videoURL fills the landscape slot. When both are null or empty, videoMedia is
                // null.
                PlaytimeMedia(portraitUrl = MediaUrlBuilder.normalize(it[0]), landscapeUrl = MediaUrlBuilder.normalize(it[1]))
            },
            promotion = listOf(
                playtimePartnerApp.promotion?.name,
                playtimePartnerApp.promotion?.description,
                playtimePartnerApp.event?.startDate?.let { DateFormatter.format(it) },
                playtimePartnerApp.event?.endDate?.let { DateFormatter.format(it) },
            ).takeIf { it.any { p -> !p.isNullOrEmpty() } }?.let {
                // A promotion is created only when the name, description, formatted start date or
                // formatted end date is non-empty. A factor or targetingType on its own does not
                // create one. The fields are read again from the source rather than taken from the
                // check list. factor is converted with toFloat.
                PlaytimePromotion(
                    name = playtimePartnerApp.promotion?.name,
                    description = playtimePartnerApp.promotion?.description,
                    factor = playtimePartnerApp.event?.factor?.toFloat(),
                    startDate = playtimePartnerApp.event?.startDate?.let { DateFormatter.format(it) },
                    endDate = playtimePartnerApp.event?.endDate?.let { DateFormatter.format(it) },
                    targetingType = playtimePartnerApp.promotionTargetingType,
                )
            },
            playIcon = MediaUrlBuilder.normalize(playtimePartnerApp.iconURL?.sanitize()),
            isCompleted = playtimePartnerApp.isCompleted,
        )
    }

    /**
     * Converts a [PlaytimeAdvancePlusEvent] into a public-facing [PlaytimeRewardAction].
     */
    private fun PlaytimeAdvancePlusEvent.toRewardAction(eventType: String, date: Date?): PlaytimeRewardAction {
        // The date parameter is the campaign install date supplied by the caller. It is formatted
        // once here and used only to compute boosterExpiresAt.
        val formattedDate = DateFormatter.format(date)

        // eventType is the label chosen by the caller, "sequential" or "bonus". Name and
        // description are sanitized, timedCoinsDuration is narrowed with toInt, and the other
        // counts and flags are copied unchanged.
        return PlaytimeRewardAction(
            name = name.sanitize(),
            description = description.sanitize(),
            eventType = eventType,
            coins = coins,
            // A rewardedAt value containing any of the formatter's keywords is dropped
            rewardedAt = rewardedAt?.takeIf { !DateFormatter.keywords.any { s -> s in it } },
            rewardsCount = rewardsCount,
            completedRewards = completedRewards,
            timedCoinsDuration = timedCoinsDuration.toInt(),
            timedCoins = timedCoins,
            coinsWithoutPromotion = coinsWithoutPromotion,
            isTimed = isTimed,
            isRewardedForPromotion = isRewardedForPromotion,
            boosterExpiresAt = calculateBoosterExpiresAt(formattedDate),
        )
    }
}
