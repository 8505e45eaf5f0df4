/*
 * Reads and writes TelemetryConfig as a JSON object with three nullable boolean fields, using one
 * Moshi boolean adapter for all of them. fromJson accepts the keys in any order and leaves a field
 * null when its key is missing, while toJson always emits all three names in a fixed order.
 */
package io.privonor.sdk

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Adapter that makes `TelemetryConfig` class serializable and deserializable from JSON using Moshi library
 */
class TelemetryConfigJsonAdapter internal constructor(moshi: Moshi) : JsonAdapter<TelemetryConfig>() {

    /**
     * The key order here fixes the indices that selectName returns, 0, 1 and 2, in the when below.
     */
    private val options = JsonReader.Options.of("enableSDKMetrics", "enableSDKLogs", "enableForceSendLogsEscalation")
    /**
     * Using Boolean's object type keeps JSON null possible for every field.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "enableSDKMetrics")

    override fun fromJson(reader: JsonReader): TelemetryConfig {
        reader.beginObject()

        var enableSDKMetrics: Boolean ? = null
        var enableSDKLogs: Boolean ? = null
        var enableForceSendLogsEscalation: Boolean ? = null
        while (reader.hasNext()) {
            // An unrecognized key gives -1, and both its name and its value are skipped so the
            // reader stays aligned on the next key.
            when (reader.selectName(options)) {
                0 -> enableSDKMetrics = booleanAdapter.fromJson(reader)
                1 -> enableSDKLogs = booleanAdapter.fromJson(reader)
                2 -> enableForceSendLogsEscalation = booleanAdapter.fromJson(reader)
                -1 -> Unit.also { reader.skipName().also { reader.skipValue() } }
            }
        }

        reader.endObject()

        return TelemetryConfig(
            enableSDKMetrics,
            enableSDKLogs,
            enableForceSendLogsEscalation
        )
    }

    override fun toJson(writer: JsonWriter, value: TelemetryConfig?) {
        val nonNull = value
            ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()

        writer.name("enableSDKMetrics")
        booleanAdapter.toJson(writer, nonNull.enableSDKMetrics)

        writer.name("enableSDKLogs")
        booleanAdapter.toJson(writer, nonNull.enableSDKLogs)

        writer.name("enableForceSendLogsEscalation")
        booleanAdapter.toJson(writer, nonNull.enableForceSendLogsEscalation)

        writer.endObject()
    }

    /**
     * The capacity of 37 equals the length of the fixed text.
     */
    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(TelemetryConfig)") }
}
