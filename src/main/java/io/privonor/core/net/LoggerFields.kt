/*
 * Collects log fields as strings. putField ignores empty keys and stores value.toString(), so a
 * null value becomes "null".
 */
package io.privonor.core.net

import java.util.HashMap

class LoggerFields {
    val fields = HashMap<String, String>()

    constructor()

    constructor(loggerFields: LoggerFields) {
        fields.putAll(loggerFields.fields)
    }

    constructor(newFields: HashMap<String, Any>) {
        newFields.forEach { putField(it.key, it.value) }
    }

    fun putField(key: String, value: Any?) = apply {
        if (key.isNotEmpty()) {
            fields[key] = value.toString()
        }
    }
}
