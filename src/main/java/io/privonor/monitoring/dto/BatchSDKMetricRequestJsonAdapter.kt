/*
 * Converts a batch of metric requests to and from a JSON object with a single "Requests" array.
 * Reading, a name match is exact and case-sensitive, and an unknown key is skipped along with its
 * value. If "Requests" appears twice, the last value wins. An explicit null fails at once. A
 * missing key fails only after the whole object has been consumed. Writing, a null batch is
 * rejected rather than written as JSON null.
 */
package io.privonor.monitoring.dto

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

// @formatter:off
@Suppress("UNCHECKED_CAST","RedundantRequireNotNullCall","RedundantNullableReturnType","DEPRECATION","ArrayInDataClass","RemoveRedundantQualifierName","LocalVariableName","PLATFORM_CLASS_MAPPED_TO_KOTLIN","MemberVisibilityCanBePrivate","RedundantVisibilityModifier","RedundantUnitReturnType","UnusedImport","unused","USELESS_CAST","USELESS_ELVIS","KotlinRedundantDiagnosticSuppress","DuplicatedCode")
// @formatter:on

class BatchSDKMetricRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Any>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Requests")

    /**
     * Each element of the list is handled by whatever adapter Moshi resolves for SDKMetricRequest.
     * The name "requests" is only the field name that Moshi uses in its error messages.
     */
    private val requestsAdapter: JsonAdapter<Any?> =
        moshi.adapter(
            Types.newParameterizedType(kotlin.collections.List::class.java, SDKMetricRequest::class.java),
            emptySet(),
            "requests",
        )

    override fun fromJson(reader: JsonReader): Any? {
        var _requests: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // requests
                    _requests =
                        requestsAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("requests", "Requests", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The unchecked cast works because only requestsAdapter fills _requests. For input like
        // {"Other":1} the loop skips the key, and missingProperty is thrown here.
        val result =
            BatchSDKMetricRequest(
                requests = _requests as kotlin.collections.List<SDKMetricRequest>? ?: throw Util.missingProperty("requests", "Requests", reader),
            )
        return result
    }

    override fun toJson(
        writer: JsonWriter,
        value: Any?,
    ) {
        val request = value as BatchSDKMetricRequest?
        if (request == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Requests")
        requestsAdapter.toJson(
            writer,
            request.requests,
        )
        writer.endObject()
    }

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(BatchSDKMetricRequest)")
        }
}
