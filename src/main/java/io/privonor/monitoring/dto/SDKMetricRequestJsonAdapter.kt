/*
 * Reads and writes one SDKMetricRequest as a JSON object with the keys Labels, IsError, Name and
 * Duration. Each field has its own adapter from Moshi, and the nested Labels object goes through
 * whatever adapter Moshi resolves for Label. fromJson collects the values in any key order into
 * untyped locals, then requires all four once the object is closed. toJson writes them back in the
 * fixed order above.
 */
package io.privonor.monitoring.dto

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

// @formatter:off
@Suppress("UNCHECKED_CAST","RedundantRequireNotNullCall","RedundantNullableReturnType","DEPRECATION","ArrayInDataClass","RemoveRedundantQualifierName","LocalVariableName","PLATFORM_CLASS_MAPPED_TO_KOTLIN","MemberVisibilityCanBePrivate","RedundantVisibilityModifier","RedundantUnitReturnType","UnusedImport","unused","USELESS_CAST","USELESS_ELVIS","KotlinRedundantDiagnosticSuppress","DuplicatedCode")
// @formatter:on

class SDKMetricRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Any>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "Labels",
            "IsError",
            "Name",
            "Duration",
        )

    private val labelsAdapter: JsonAdapter<Any?> = moshi.adapter(Label::class.java, emptySet(), "labels")

    /**
     * IsError and Duration are looked up as the primitive boolean and long types, matching the
     * non-null Kotlin properties. The string argument is only the field name Moshi uses in its
     * error messages.
     */
    private val isErrorAdapter: JsonAdapter<Any?> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isError")

    private val metricNameAdapter: JsonAdapter<Any?> = moshi.adapter(kotlin.String::class.java, emptySet(), "metricName")

    private val durationAdapter: JsonAdapter<Any?> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "duration")

    override fun fromJson(reader: JsonReader): Any? {
        var _labels: Any? = null
        var _isError: Any? = null
        var _metricName: Any? = null
        var _duration: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the options order: 0 Labels, 1 IsError, 2 Name, 3 Duration. The JSON
            // key "Name" fills metricName. An unknown key is skipped with its value, and for a
            // repeated key the last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    // labels
                    _labels =
                        labelsAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("labels", "Labels", reader)
                }

                1 -> {
                    // isError
                    _isError =
                        isErrorAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("isError", "IsError", reader)
                }

                2 -> {
                    // metricName
                    _metricName =
                        metricNameAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("metricName", "Name", reader)
                }

                3 -> {
                    // duration
                    _duration =
                        durationAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("duration", "Duration", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported in constructor order. For example, an object holding only Name
        // and Duration fails with missingProperty for labels, and isError is not reported.
        val result =
            SDKMetricRequest(
                labels = _labels as Label? ?: throw Util.missingProperty("labels", "Labels", reader),
                isError = _isError as Boolean? ?: throw Util.missingProperty("isError", "IsError", reader),
                metricName = _metricName as kotlin.String? ?: throw Util.missingProperty("metricName", "Name", reader),
                duration = _duration as Long? ?: throw Util.missingProperty("duration", "Duration", reader),
            )
        return result
    }

    override fun toJson(
        writer: JsonWriter,
        value: Any?,
    ) {
        val request = value as SDKMetricRequest?
        if (request == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Labels is written as a nested object through labelsAdapter, before the three scalar
        // members.
        writer.beginObject()
        writer.name("Labels")
        labelsAdapter.toJson(
            writer,
            request.labels,
        )
        writer.name("IsError")
        isErrorAdapter.toJson(
            writer,
            request.isError,
        )
        writer.name("Name")
        metricNameAdapter.toJson(
            writer,
            request.metricName,
        )
        writer.name("Duration")
        durationAdapter.toJson(
            writer,
            request.duration,
        )
        writer.endObject()
    }

    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(SDKMetricRequest)")
        }
}
