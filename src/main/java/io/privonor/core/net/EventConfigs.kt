/*
 * Groups the timed reward multiplier, in-app purchase reward settings and seconds to next level;
 * each may be null.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeInAppPurchaseRewardConfig
import io.privonor.sdk.internal.TimedRewardMultiplierConfig

data class EventConfigs(
    val timedRewardMultiplierConfig: TimedRewardMultiplierConfig?,
    val inAppPurchaseRewardConfig: PlaytimeInAppPurchaseRewardConfig?,
    val secondsToNextLevel: Int?,
)
