/*
 * Adapts backend responses to one network callback for a server-to-server tracking request. A JSON
 * body is wrapped as an ApiResponse for onSuccess; a failure there is sent as an event carrying
 * the creative set id and raw response, then passed to onError. HTTP errors go through the base
 * handler, and the exceptions it throws are turned into onError calls.
 */
package io.privonor.core.net

import org.json.JSONObject

internal class S2sTrackingResponseHandler(
    private val callback: NetworkCallback,
    private val creativeSetUUID: String
) : BackendResponseHandler() {

    override fun handleJsonObject(jsonObject: JSONObject) {
        // The base handler runs first, so anything it throws bypasses both callbacks.
        super.handleJsonObject(jsonObject)
        try {
            callback.onSuccess(ApiResponse(jsonObject))
        } catch (e: Exception) {
            // Covers failures both in building ApiResponse and inside onSuccess itself, so the
            // callback may get onError after onSuccess has started.
            val eventBuilder = EventBuilder("s2s_tracking")
                .setMessage("bad Response")
                .putExtra("creativeSetUUID", creativeSetUUID)
                .putExtra("response", jsonObject.toString())
            eventBuilder.send()
            callback.onError(e)
        }
    }

    override fun handleError(p: HttpStatusException) {
        try {
            // The callback is reached only through the catch blocks; if the base handler returns
            // normally, neither onSuccess nor onError is called.
            super.handleError(p)
        } catch (b: BackendException) {
            val statusCode: Int = b.statusCode
            val errorBody = p.errorBody
            // A 400 whose body contains the phrase is reduced to a BackendException with just that
            // phrase and the original cause. For example, a 400 with body {"error":"invalid
            // campaign click request: x"} reaches onError with the short message.
            if (statusCode == 400 && null != errorBody && errorBody
                    .contains("invalid campaign click request")
            ) {
                callback.onError(
                    BackendException(
                        statusCode,
                        "invalid campaign click request",
                        p.cause
                    )
                )
            } else {
                callback.onError(b)
            }
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
