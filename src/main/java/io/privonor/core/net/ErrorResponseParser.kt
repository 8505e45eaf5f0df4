/*
 * Extracts the "error" message from a raw response body that may wrap a JSON object in other text.
 */
package io.privonor.core.net

import org.json.JSONObject

internal object ErrorResponseParser {
    @JvmStatic
    fun parseError(webpageBytes: ByteArray): ErrorResponse {
        // Strip leading and trailing control bytes before decoding
        var firstIdx = 0
        var lastIdx = webpageBytes.size
        // Masking with 0xff reads the byte as unsigned, so UTF-8 bytes above 0x7f are not mistaken
        // for control bytes. Empty or all-control input ends up as an empty string and fails the
        // '{' check.
        while (firstIdx < lastIdx && (webpageBytes[firstIdx].toInt() and 0xff) <= 31) {
            firstIdx++
        }
        while (lastIdx > firstIdx && (webpageBytes[lastIdx - 1].toInt() and 0xff) <= 31) {
            lastIdx--
        }

        val trimmedBytes = webpageBytes.copyOfRange(firstIdx, lastIdx)
        val webpage = String(trimmedBytes, Charsets.UTF_8)

        val firstBracketIndex = webpage.indexOf('{')
        if (firstBracketIndex == -1) {
            throw IllegalArgumentException("No JSON object found")
        }
        val lastBracketIndex = webpage.lastIndexOf('}')
        if (lastBracketIndex == -1 || lastBracketIndex < firstBracketIndex) {
            throw IllegalArgumentException("Malformed JSON payload")
        }

        // Takes everything from the first '{' to the last '}'. For example, <p>{"error":"x"}</p>
        // gives {"error":"x"} and the message "x".
        val errorJsonString = webpage.substring(firstBracketIndex, lastBracketIndex + 1)
        val errorObject = JSONObject(errorJsonString)

        // A JSON object without an "error" key yields "Unknown error".
        val message = errorObject.optString("error", "Unknown error")
        return ErrorResponse(message)
    }
}
