/*
 * Turns a throwable's stack trace into a JSON object holding a frames list.
 */
package io.privonor.core.net

import java.util.ArrayDeque

import org.json.JSONException
import org.json.JSONObject

class StackTraceJson(throwable: Throwable) : JsonSerializable {
    val frames: ArrayDeque<StackFrame> = ArrayDeque()

    init {
        val stackTrace: Array<StackTraceElement> = throwable.stackTrace
        for (stackTraceElement in stackTrace) {
            // push adds at the head, so the deque ends up reversed, holding the outermost caller
            // first and the throwing method last.
            frames.push(StackFrame(stackTraceElement))
        }
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().put("frames", JsonConverter.toJsonArray(frames))
    }
}
