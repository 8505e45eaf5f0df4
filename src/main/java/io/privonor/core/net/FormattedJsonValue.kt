/*
 * Wraps a string as a JSON object whose single key "formatted" holds it.
 */
package io.privonor.core.net

import org.json.JSONException
import org.json.JSONObject

internal class FormattedJsonValue(private val formatted: String) : JsonSerializable {
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().put("formatted", formatted)
    }
}
