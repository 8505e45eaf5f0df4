/*
 * Maps PasskeyData to and from a JSON object that holds a single required uuid string. toJson
 * writes only that key. fromJson ignores any other keys, keeps the last uuid it sees, and throws
 * if uuid is null or absent.
 */
package io.privonor.passkey

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class PasskeyDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PasskeyData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uuid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uuid")

  override fun toJson(writer: JsonWriter, value_: PasskeyData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.uuid)
    writer.endObject()
  }

  /**
   * For example, {"extra":1,"uuid":"a","uuid":"b"} skips extra and yields PasskeyData with uuid
   * "b". For {}, missingProperty throws after endObject.
   */
  override fun fromJson(reader: JsonReader): PasskeyData {
    var uuid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PasskeyData(
      uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader)
    )
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PasskeyData").append(')') }
}
