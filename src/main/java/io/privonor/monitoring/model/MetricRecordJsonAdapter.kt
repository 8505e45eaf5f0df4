/*
 * Converts MetricRecord to and from a JSON object with the keys id, name, durationNanos, isError
 * and timestamp. Each value goes through an adapter obtained once from the Moshi instance when the
 * adapter is built. toJson writes all five keys in a fixed order. fromJson accepts them in any
 * order, collects them in nullable locals, and builds the record only after the closing brace. All
 * five fields are required and non-null, so a record can be rebuilt only from a complete object.
 */
package io.privonor.monitoring.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import io.privonor.utils.Time

public class MetricRecordJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MetricRecord>() {
  /**
   * The order here fixes the indices that selectName returns: 0 is id and 4 is timestamp. The when
   * branches in fromJson must use the same numbering.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "durationNanos",
      "isError", "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "durationNanos")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isError")

  /**
   * How timestamp is encoded depends on whichever adapter the Moshi instance holds for Time.
   */
  private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "timestamp")

  override fun toJson(writer: JsonWriter, value_: MetricRecord?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("durationNanos")
    longAdapter.toJson(writer, value_.durationNanos)
    writer.name("isError")
    booleanAdapter.toJson(writer, value_.isError)
    writer.name("timestamp")
    timeAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): MetricRecord {
    var id: String? = null
    var name: String? = null
    var durationNanos: Long? = null
    var isError: Boolean? = null
    var timestamp: Time? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one, so the last occurrence
      // wins. An explicit JSON null is rejected at once through unexpectedNull. An absent key is
      // caught only after the loop, through missingProperty.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> durationNanos = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationNanos",
            "durationNanos", reader)
        3 -> isError = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isError", "isError",
            reader)
        4 -> timestamp = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MetricRecord(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      name = name ?: throw Util.missingProperty("name", "name", reader),
      durationNanos = durationNanos ?: throw Util.missingProperty("durationNanos", "durationNanos",
          reader),
      isError = isError ?: throw Util.missingProperty("isError", "isError", reader),
      timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
    )
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MetricRecord").append(')') }
}
