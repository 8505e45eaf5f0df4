/*
 * Reads a JSON number as a Float, giving null instead of throwing.
 */
package io.privonor.core.net

import org.json.JSONObject

fun JSONObject.getFloatOrNull(key: String): Float? {
    return try {
        getDouble(key).toFloat()
    } catch (e: Exception) {
        null
    }
}
