/*
 * Turns a timed reward multiplier JSON object into a TimedRewardMultiplierConfig, keeping the
 * events in array order. Missing fields fall back to the org.json defaults of false, 0 or an empty
 * string, and empty dates become null.
 */
package io.privonor.core.net

import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.TimedRewardMultiplierConfig
import io.privonor.sdk.internal.TimedRewardMultiplierEvent
import org.json.JSONArray
import org.json.JSONObject

internal object TimedRewardMultiplierParser {

    fun parseConfig(json: JSONObject?): TimedRewardMultiplierConfig? {
        // A null input yields null, while an object with no Events array yields a config with an
        // empty event list.
        if (json == null) {
            return null
        }

        val isPlaytime = json.optBoolean("IsPlaytimeWithMultiplier")
        val events = arrayListOf<TimedRewardMultiplierEvent>()

        val rawEvents = json.optJSONArray("Events") ?: JSONArray()
        for (i in 0 until rawEvents.length()) {
            // Throws JSONException if an element is not an object, which aborts the whole parse.
            val rawEvent = rawEvents.getJSONObject(i)
            val eventName = rawEvent.optString("EventName")
            // MultiplierFactorPercentage takes priority over Multiplier.
            // {"MultiplierFactorPercentage":200,"Multiplier":2} gives 200, {"Multiplier":150}
            // gives 150, and neither key gives 0. A value that cannot be read as a number also
            // gives 0.
            val multiplierFactorPercentage = if (rawEvent.has("MultiplierFactorPercentage")) {
                rawEvent.optInt("MultiplierFactorPercentage", 0)
            } else if (rawEvent.has("Multiplier")) {
                rawEvent.optInt("Multiplier", 0)
            } else {
                0
            }
            val multiplierLevels = rawEvent.optInt("MultiplierLevels")
            val description = rawEvent.optString("Description")
            // A missing Status passes an empty string to fromString.
            val status = TimedRewardMultiplierEvent.Status.fromString(rawEvent.optString("Status"))
            // optString returns an empty string for a missing key, so absent dates stay null
            // instead of being parsed.
            val activatedAt = rawEvent.optString("ActivatedAt").let { dateString ->
                if (dateString.isNullOrEmpty()) null else DateParser.parseDate(dateString)
            }
            val lastUsedAt = rawEvent.optString("LastUsedAt").let { dateString ->
                if (dateString.isNullOrEmpty()) null else DateParser.parseDate(dateString)
            }
            val usedLevels = rawEvent.optInt("UsedLevels")

            events.add(
                TimedRewardMultiplierEvent(
                    eventName,
                    multiplierFactorPercentage,
                    multiplierLevels,
                    description,
                    status,
                    activatedAt,
                    lastUsedAt,
                    usedLevels
                )
            )
        }

        return TimedRewardMultiplierConfig(isPlaytime, events)
    }
}
