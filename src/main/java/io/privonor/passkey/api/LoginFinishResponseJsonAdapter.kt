/*
 * Maps LoginFinishResponse to and from a JSON object with optional message and RewardsConnectUUID
 * strings. Both fields are read and written through one nullable String adapter, so neither a null
 * nor a missing key raises an error. An empty object yields a response with both fields null.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class LoginFinishResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginFinishResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message", "RewardsConnectUUID")

  private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, "message")

  override fun toJson(writer: JsonWriter, value_: LoginFinishResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.name("RewardsConnectUUID")
    messageAdapter.toJson(writer, value_.rewardsConnectUuid)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): LoginFinishResponse {
    var message: String? = null
    var rewardsConnectUuid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = messageAdapter.fromJson(reader)
        // The RewardsConnectUUID key fills rewardsConnectUuid. Reusing messageAdapter works here
        // because both values are nullable strings. A repeated key keeps its last value.
        1 -> rewardsConnectUuid = messageAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginFinishResponse(
      message = message,
      rewardsConnectUuid = rewardsConnectUuid
    )
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("LoginFinishResponse").append(')') }
}
