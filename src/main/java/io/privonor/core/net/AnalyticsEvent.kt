/*
 * Turns one analytics event into the JSON object the backend receives. The top level holds fixed
 * platform and source markers and the core fields. It also holds two nested objects: Context, with
 * the package name and a fixed campaign id, and Extra, with the SDK version and session id.
 * Callers may set contextExtras and extras before calling toJson to add more keys to those nested
 * objects.
 */
package io.privonor.core.net

import io.privonor.sdk.Playtime
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class AnalyticsEvent(
    val message: String,
    val channel: String,
    val sessionID: String,
    val countryCode: String,
    val packageName: String,
    val timestamp: String?
) : BaseModel(), JsonSerializable {
    var contextExtras: Map<String,Any>? = null
    var extras: Map<String,Any>? = null
    /**
     * The time zone id and SDK version are captured when the event is constructed, not when toJson
     * runs.
     */
    val timezone: String = TimeZone.getDefault().id
    val sdkVersion: String = Playtime.getVersion().toString()

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()

        // Extra fields
        jsonObject.put("Platform", "android")
        jsonObject.put("EventSource", "MonetizeSDK")

        // Core fields
        jsonObject.put("Message", message)
        // A null timestamp leaves Timestamp out, since JSONObject.put with a null value removes
        // the key.
        jsonObject.put("Timestamp", timestamp)
        jsonObject.put("Timezone", timezone)
        jsonObject.put("Country", countryCode)
        jsonObject.put("Channel", channel)

        // Context field
        val context = JSONObject().apply {
            put("AppId", packageName)
            put("CampaignUUID",-1)
            // Caller extras are put after the fixed keys, so an extra named AppId or CampaignUUID
            // replaces the fixed value.
            contextExtras?.let {
                for ((key, value) in it) {
                    put(key, value)
                }
            }
        }
        jsonObject.put("Context", context)

        // Extra field
        val extra = JSONObject().apply {
            put("SDKVersion", sdkVersion)
            put("SessionID", sessionID)
            // In the same way, an extra named SDKVersion or SessionID overwrites the built-in one.
            extras?.let {
                for ((key, value) in it) {
                    put(key, value)
                }
            }
        }
        jsonObject.put("Extra", extra)
        return jsonObject
    }
}
