/*
 * Maps LoginStartResponse to and from a JSON object whose Options key carries the RequestOptions
 * and whose SessionUUID key carries the session string. Both are required. fromJson throws at a
 * key that holds null, and after the closing brace for a key that never appeared. The adapter
 * Moshi supplies for RequestOptions reads and writes that part entirely, so this class only places
 * it under the Options key.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class LoginStartResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginStartResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Options", "SessionUUID")

  /**
   * Resolved from moshi, so how RequestOptions is read depends on the adapter registered for it.
   */
  private val optionsAdapter: JsonAdapter<RequestOptions> =
      moshi.adapter(RequestOptions::class.java, "options")

  private val sessionIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, "sessionId")

  override fun toJson(writer: JsonWriter, value_: LoginStartResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Options")
    optionsAdapter.toJson(writer, value_.options)
    writer.name("SessionUUID")
    sessionIdAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): LoginStartResponse {
    // Named options_ so that it doesn't shadow the options field passed to selectName below.
    var options_: RequestOptions? = null
    var sessionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> options_ = optionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_",
            "Options", reader)
        1 -> sessionId = sessionIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "SessionUUID", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"SessionUUID":"s"}, the loop ends with options_ still null, so missingProperty throws
    // for Options before sessionId is checked.
    return LoginStartResponse(
      options = options_ ?: throw Util.missingProperty("options_", "Options", reader),
      sessionId = sessionId ?: throw Util.missingProperty("sessionId", "SessionUUID", reader)
    )
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("LoginStartResponse").append(')') }
}
