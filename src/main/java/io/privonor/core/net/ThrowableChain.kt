/*
 * Collects a throwable and its chain of causes and serialises them as a JSON "values" array.
 */
package io.privonor.core.net

import org.json.JSONObject
import java.util.ArrayDeque

class ThrowableChain(throwable: Throwable) : JsonSerializable {
    /**
     * Outermost first, because each cause is appended after the throwable that wraps it.
     */
    val causes = ArrayDeque<ThrowableInfo>()

    init {
        // Walk the cause chain, stopping at cycles
        val seen = HashSet<Throwable>()
        var cause: Throwable? = throwable
        // The seen set ends the loop when a cause points back to an earlier throwable.
        while (cause != null && !seen.contains(cause)) {
            causes.add(ThrowableInfo(cause))
            seen.add(cause)
            cause = cause.cause
        }
    }

    override fun toJson(): JSONObject {
        return JSONObject()
            .put("values", JsonConverter.toJsonArray(causes))
    }
}
