package io.privonor.core.net

import org.json.JSONObject

/**
 * SDK information
 */
class SdkInfo : JsonSerializable {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        // Fixed name and version; nothing here reads the real build version.
        json.put("name", "privonor.java.android")
        json.put("version", "1.0.0")
        return json
    }
}
