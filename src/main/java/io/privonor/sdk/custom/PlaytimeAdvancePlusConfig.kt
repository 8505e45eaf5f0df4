/*
 * Parses a coin reward configuration, made of sequential and bonus event lists plus coin totals,
 * from one of two JSON layouts. The first constructor reads both event arrays and every total from
 * a single object, with the array keys supplied by the caller. The second takes separate
 * sequential and bonus objects, each with its own Events array, and sums their totals itself. In
 * either layout each array element becomes a PlaytimeAdvancePlusEvent, and no value changes after
 * construction. toString renders the whole object as an indented multi-line dump.
 */
package io.privonor.sdk.custom

import org.json.JSONException
import org.json.JSONObject

internal class PlaytimeAdvancePlusConfig {
    private val _sequentialEvents: ArrayList<PlaytimeAdvancePlusEvent>
    private val _bonusEvents: ArrayList<PlaytimeAdvancePlusEvent>
    /**
     * Exposes the backing lists as read-only List views; the same ArrayList instances are
     * returned, not copies.
     */
    val sequentialEvents: List<PlaytimeAdvancePlusEvent> get() = _sequentialEvents
    val bonusEvents: List<PlaytimeAdvancePlusEvent> get() = _bonusEvents
    val totalCoins: Int
    /**
     * Each WithoutPromotion total falls back to its promoted counterpart when its key is absent.
     * The exception is when the second constructor gets a null object, in which case it sets both
     * values to 0.
     */
    val totalCoinsWithoutPromotion: Int
    val totalSequentialCoins: Int
    val totalSequentialCoinsWithoutPromotion: Int
    val totalBonusCoins: Int
    val totalBonusCoinsWithoutPromotion: Int
    val highestBonusEventCoins: Int
    val highestSequentialEventCoins: Int

    @Throws(JSONException::class)
    constructor(
        json: JSONObject,
        sequentialJSONKey: String?,
        bonusJSONKey: String?,
    ) {
        _sequentialEvents = ArrayList()
        _bonusEvents = ArrayList()

        // A missing or non-array value makes optJSONArray return null and leaves the list empty.
        // An element that is not a JSON object makes getJSONObject throw JSONException.
        val jsonSequentialEventsArray = json.optJSONArray(sequentialJSONKey)
        if (jsonSequentialEventsArray != null) {
            for (i in 0 until jsonSequentialEventsArray.length()) {
                val eventJSON = jsonSequentialEventsArray.getJSONObject(i)
                val event = PlaytimeAdvancePlusEvent(eventJSON)
                _sequentialEvents.add(event)
            }
        }

        val jsonBonusEventsArray = json.optJSONArray(bonusJSONKey)
        if (jsonBonusEventsArray != null) {
            for (i in 0 until jsonBonusEventsArray.length()) {
                val eventJSON = jsonBonusEventsArray.getJSONObject(i)
                val event = PlaytimeAdvancePlusEvent(eventJSON)
                _bonusEvents.add(event)
            }
        }

        // Totals are taken as stored, not computed from the events. For example, TotalCoins 120
        // with no TotalCoinsWithoutPromotion key gives 120 for both.
        totalCoins = json.optInt("TotalCoins", 0)
        totalCoinsWithoutPromotion = json.optInt("TotalCoinsWithoutPromotion", totalCoins)

        totalSequentialCoins = json.optInt("TotalSequentialCoins", 0)
        totalSequentialCoinsWithoutPromotion =
            json.optInt("TotalSequentialCoinsWithoutPromotion", totalSequentialCoins)

        totalBonusCoins = json.optInt("TotalBonusCoins", 0)
        totalBonusCoinsWithoutPromotion =
            json.optInt("TotalBonusCoinsWithoutPromotion", totalBonusCoins)

        // optInt without a fallback gives 0 for a missing key. Unlike in the second constructor,
        // these highest values are read directly rather than derived from the events.
        highestBonusEventCoins = json.optInt("HighestBonusEventCoins")

        highestSequentialEventCoins = json.optInt("HighestSequentialEventCoins")
    }

    @Throws(JSONException::class)
    constructor(sequentialEventsJSON: JSONObject?, bonusEventsJSON: JSONObject?) {
        this._sequentialEvents = ArrayList()
        this._bonusEvents = ArrayList()

        // Either object may be null, and a null object, or one without an Events array,
        // contributes no events.
        val jsonSequentialEventsArray = sequentialEventsJSON?.optJSONArray("Events")
        jsonSequentialEventsArray?.let {
            for (i in 0 until jsonSequentialEventsArray.length()) {
                val eventJSON = jsonSequentialEventsArray.getJSONObject(i)
                val event = PlaytimeAdvancePlusEvent(eventJSON)
                this._sequentialEvents.add(event)
            }
        }

        val jsonBonusEventsArray = bonusEventsJSON?.optJSONArray("Events")
        jsonBonusEventsArray?.let {
            for (i in 0 until jsonBonusEventsArray.length()) {
                val eventJSON = jsonBonusEventsArray.getJSONObject(i)
                val event = PlaytimeAdvancePlusEvent(eventJSON)
                this._bonusEvents.add(event)
            }
        }

        // These locals shadow the properties so the sums below can use them before the properties
        // are assigned at the end.
        val totalSequentialCoins: Int
        val totalSequentialCoinsWithoutPromotion: Int
        if (sequentialEventsJSON != null) {
            totalSequentialCoins = sequentialEventsJSON.optInt("TotalCoinsPossible", 0)
            totalSequentialCoinsWithoutPromotion =
                sequentialEventsJSON.optInt("TotalCoinsWithoutPromotion", totalSequentialCoins)
        } else {
            totalSequentialCoins = 0
            totalSequentialCoinsWithoutPromotion = 0
        }

        val totalBonusCoins: Int
        val totalBonusEventCoinsWithoutPromotion: Int
        if (bonusEventsJSON != null) {
            totalBonusCoins = bonusEventsJSON.optInt("TotalCoinsPossible", 0)
            totalBonusEventCoinsWithoutPromotion =
                bonusEventsJSON.optInt("TotalCoinsWithoutPromotion", totalBonusCoins)
        } else {
            totalBonusCoins = 0
            totalBonusEventCoinsWithoutPromotion = 0
        }

        // For example, sequential TotalCoinsPossible 100 with no without-promotion key, plus bonus
        // 50 with TotalCoinsWithoutPromotion 40, gives totalCoins 150 and
        // totalCoinsWithoutPromotion 140.
        this.totalCoinsWithoutPromotion =
            totalSequentialCoinsWithoutPromotion + totalBonusEventCoinsWithoutPromotion
        this.totalCoins = totalSequentialCoins + totalBonusCoins

        // The highest values come from the coins of the parsed events, falling back to 0 when a
        // list is empty.
        this.highestBonusEventCoins = _bonusEvents.maxOfOrNull { it.coins } ?: 0
        this.highestSequentialEventCoins = _sequentialEvents.maxOfOrNull { it.coins } ?: 0

        this.totalSequentialCoins = totalSequentialCoins
        this.totalSequentialCoinsWithoutPromotion = totalSequentialCoinsWithoutPromotion
        this.totalBonusCoins = totalBonusCoins
        this.totalBonusCoinsWithoutPromotion = totalBonusEventCoinsWithoutPromotion
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.appendLine("PlaytimeAdvancePlusConfig{")
            .append("\ttotalCoins=")
            .appendLine(totalCoins)
            .append("\ttotalCoinsWithoutPromotion=")
            .appendLine(totalCoinsWithoutPromotion)
            .append("\tsequentialEvents=[ ")
        // An empty list prints an Empty placeholder; otherwise every event, including the last, is
        // followed by a comma.
        if (sequentialEvents.isEmpty()) {
            stringBuilder.append("\n\tEmpty")
        }
        sequentialEvents.forEach {
            stringBuilder
                .append(it.toString())
                .append(",")
        }
        stringBuilder
            .appendLine("\n\t],")
            .append("\t bonusEvents=[ ")
        if (bonusEvents.isEmpty()) {
            stringBuilder.append("\n\tEmpty")
        }
        bonusEvents.forEach {
            stringBuilder
                .append(it.toString())
                .append(",")
        }
        stringBuilder.appendLine("\n\t],")
            .append("\t highestBonusEventCoins=")
            .appendLine(highestBonusEventCoins)
            .append("\t highestSequentialEventCoins=")
            .appendLine(highestSequentialEventCoins)
            .append("\t}")
        return stringBuilder.toString()
    }
}
