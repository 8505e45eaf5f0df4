/*
 * Reads and writes a Label as a flat JSON object with five required string members. One string
 * adapter serves all five fields. fromJson gathers the values into untyped locals while looping
 * over the keys, then checks and builds the Label only after endObject. toJson always writes the
 * members in the fixed order SDKHash, Wrapper, SDKVersion, OSVersion, Platform. Unknown keys are
 * skipped, and for a repeated key the last value wins.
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

class LabelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Any>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "SDKHash",
            "Wrapper",
            "SDKVersion",
            "OSVersion",
            "Platform",
        )

    /**
     * The "sdkHash" name passed here applies to all five fields, because this single adapter is
     * reused for every one of them.
     */
    private val stringAdapter: JsonAdapter<Any?> = moshi.adapter(String::class.java, emptySet(), "sdkHash")

    override fun fromJson(reader: JsonReader): Any? {
        var _sdkHash: Any? = null
        var _wrapper: Any? = null
        var _sdkVersion: Any? = null
        var _osVersion: Any? = null
        var _platform: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the key in options, 0 for SDKHash through 4 for
            // Platform, or -1 for any other key. Any of the five set to JSON null throws
            // unexpectedNull immediately.
            when (reader.selectName(options)) {
                0 -> {
                    // sdkHash
                    _sdkHash =
                        stringAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("sdkHash", "SDKHash", reader)
                }

                1 -> {
                    // wrapper
                    _wrapper =
                        stringAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("wrapper", "Wrapper", reader)
                }

                2 -> {
                    // sdkVersion
                    _sdkVersion =
                        stringAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("sdkVersion", "SDKVersion", reader)
                }

                3 -> {
                    // osVersion
                    _osVersion =
                        stringAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("osVersion", "OSVersion", reader)
                }

                4 -> {
                    // platform
                    _platform =
                        stringAdapter.fromJson(
                            reader,
                        )
                            ?: throw Util.unexpectedNull("platform", "Platform", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing members are checked in constructor order, so only the first gap is reported. For
        // example, {"SDKHash":"a","Wrapper":"b"} reads both values and then throws missingProperty
        // for sdkVersion, even though osVersion and platform are also absent.
        val result =
            Label(
                sdkHash = _sdkHash as kotlin.String? ?: throw Util.missingProperty("sdkHash", "SDKHash", reader),
                wrapper = _wrapper as kotlin.String? ?: throw Util.missingProperty("wrapper", "Wrapper", reader),
                sdkVersion = _sdkVersion as kotlin.String? ?: throw Util.missingProperty("sdkVersion", "SDKVersion", reader),
                osVersion = _osVersion as kotlin.String? ?: throw Util.missingProperty("osVersion", "OSVersion", reader),
                platform = _platform as kotlin.String? ?: throw Util.missingProperty("platform", "Platform", reader),
            )
        return result
    }

    override fun toJson(
        writer: JsonWriter,
        value: Any?,
    ) {
        // A null label is rejected with an exception instead of being written as JSON null;
        // callers must wrap the adapter with nullSafe to allow it.
        val label = value as Label?
        if (label == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("SDKHash")
        stringAdapter.toJson(
            writer,
            label.sdkHash,
        )
        writer.name("Wrapper")
        stringAdapter.toJson(
            writer,
            label.wrapper,
        )
        writer.name("SDKVersion")
        stringAdapter.toJson(
            writer,
            label.sdkVersion,
        )
        writer.name("OSVersion")
        stringAdapter.toJson(
            writer,
            label.osVersion,
        )
        writer.name("Platform")
        stringAdapter.toJson(
            writer,
            label.platform,
        )
        writer.endObject()
    }

    override fun toString(): String =
        buildString(27) {
            append("GeneratedJsonAdapter(Label)")
        }
}
