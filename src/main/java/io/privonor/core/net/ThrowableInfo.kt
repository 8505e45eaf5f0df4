/*
 * Captures a throwable's simple class name, package, message and stack trace for JSON reporting.
 */
package io.privonor.core.net

import org.json.JSONObject

class ThrowableInfo(e: Throwable) : JsonSerializable {
    val type: String
    val module: String
    val value: String?
    val stacktrace: StackTraceJson

    init {
        // For example, java.io.IOException gives type IOException and module java.io, while a
        // class with no package gives an empty module.
        val parts = e.javaClass.getName().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        type = parts.last()
        module = parts.dropLast(1).joinToString(".")
        // This is null when the throwable has no message, and org.json then leaves the value key
        // out.
        value = e.message
        stacktrace = StackTraceJson(e)
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
            .put("type", type)
            .put("value", value)
            .put("stacktrace", stacktrace.toJson())
        // An empty module is omitted rather than written as an empty string.
        if (module.isNotEmpty()) {
            json.put("module", module)
        }
        return json
    }
}
