/*
 * Holds the multiplier flag and its timed events, with all parsing handed to
 * TimedRewardMultiplierParser.
 */
package io.privonor.sdk.internal

import io.privonor.core.net.TimedRewardMultiplierParser
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class TimedRewardMultiplierConfig(
    val isPlaytimeWithMultiplier: Boolean,
    val events: List<TimedRewardMultiplierEvent>
) {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject): TimedRewardMultiplierConfig {
            return TimedRewardMultiplierParser.parseConfig(jsonObject)
        }
    }
}
