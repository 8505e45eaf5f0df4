/*
 * Builds a user JSON object from the stored "f" and "c" values, each defaulting to "unknown", plus
 * any extras.
 */
package io.privonor.core.net

import org.json.JSONException
import org.json.JSONObject

class UserInfoJson(provider: AppDataProvider) : JsonSerializable {
    /**
     * Read once at construction, so later storage changes do not reach this object.
     */
    val id: String = provider.settings.storage.get("f", "unknown")
    val username: String = provider.settings.storage.get("c", "unknown")
    val extras: HashMap<String, String> = HashMap()

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val obj = JSONObject()
            .put("id", id)
            .put("username", username)
        // Extras are written after id and username, so an extra named id or username replaces
        // them.
        for (entry in extras.entries) {
            obj.put(entry.key, entry.value)
        }
        return obj
    }
}
