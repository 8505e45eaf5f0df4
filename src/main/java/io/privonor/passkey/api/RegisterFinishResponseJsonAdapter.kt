/*
 * Maps RegisterFinishResponse to and from a JSON object with one required message string. Other
 * keys in the response are skipped unread, so extra fields don't stop decoding. A null message
 * throws at once, and a missing one throws after endObject.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class RegisterFinishResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterFinishResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  /**
   * Typed non-null, unlike the nullable message adapter in LoginFinishResponseJsonAdapter, because
   * here a message value is required.
   */
  private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, "message")

  override fun toJson(writer: JsonWriter, value_: RegisterFinishResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RegisterFinishResponse {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RegisterFinishResponse(
      message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RegisterFinishResponse").append(')') }
}
