/*
 * Builds a reward event from a JSON object, reading an optional coin count and two timestamps that
 * share one normalize-then-parse path.
 */
package io.privonor.sdk.custom

import io.privonor.core.net.DateStringNormalizer
import io.privonor.sdk.internal.DateParser
import java.util.Date
import org.json.JSONObject

data class PlaytimeInAppPurchaseRewardEvent(
    val coins: Int?,
    val processAt: Date?,
    val receivedAt: Date?,
) {

    companion object {

        fun fromJson(json: JSONObject): PlaytimeInAppPurchaseRewardEvent {
            // A missing or non-numeric "Coins" value yields null
            val coins = try {
                json.getInt("Coins")
            } catch (e: Exception) {
                null
            }
            // Each timestamp string is normalized before DateParser sees it, and whatever
            // DateParser returns, null included, is stored unchanged.
            val processAt = DateParser.parse(DateStringNormalizer.normalize(json.optString("ProcessAt")))
            val receivedAt = DateParser.parse(DateStringNormalizer.normalize(json.optString("ReceivedAt")))
            return PlaytimeInAppPurchaseRewardEvent(coins, processAt, receivedAt)
        }
    }
}
