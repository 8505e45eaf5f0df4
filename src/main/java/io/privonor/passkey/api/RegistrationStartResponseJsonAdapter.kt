/*
 * Converts RegistrationStartResponse to and from a JSON object with five keys:
 * IsAlreadyRegistered, Options, RewardsConnectUUID, SdkAppName and SessionUUID. fromJson gathers
 * them in any order into nullable locals and builds the response only after endObject, when every
 * one must be set. toJson writes them back in that fixed order. Options is delegated to the
 * adapter Moshi supplies for RequestOptions, and one string adapter serves all three string keys.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class RegistrationStartResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegistrationStartResponse>() {
  /**
   * Positions here match the case numbers in fromJson, from 0 for IsAlreadyRegistered through 4
   * for SessionUUID.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("IsAlreadyRegistered", "Options",
      "RewardsConnectUUID", "SdkAppName", "SessionUUID")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isAlreadyRegistered")

  private val requestOptionsAdapter: JsonAdapter<RequestOptions> =
      moshi.adapter(RequestOptions::class.java, emptySet(), "options")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "rewardsConnectId")

  /**
   * There are two kinds of failure. A key present with JSON null throws unexpectedNull during the
   * loop, while a key never seen throws missingProperty when the response is built.
   */
  override fun fromJson(reader: JsonReader): RegistrationStartResponse {
    var isAlreadyRegistered: Boolean? = null
    var options: RequestOptions? = null
    var rewardsConnectId: String? = null
    var sdkAppName: String? = null
    var sessionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The local variable named options shadows this field, so the field is reached through this.
      when (reader.selectName(this.options)) {
        0 -> isAlreadyRegistered = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isAlreadyRegistered", "IsAlreadyRegistered", reader)
        1 -> options = requestOptionsAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("options_", "Options", reader)
        2 -> rewardsConnectId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("rewardsConnectId", "RewardsConnectUUID", reader)
        3 -> sdkAppName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sdkAppName", "SdkAppName", reader)
        4 -> sessionId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sessionId", "SessionUUID", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields are checked in declaration order, so when several keys are missing the error names
    // the first of them, for example IsAlreadyRegistered before SessionUUID.
    return RegistrationStartResponse(
        isAlreadyRegistered = isAlreadyRegistered ?: throw Util.missingProperty("isAlreadyRegistered", "IsAlreadyRegistered", reader),
        options = options ?: throw Util.missingProperty("options_", "Options", reader),
        rewardsConnectId = rewardsConnectId ?: throw Util.missingProperty("rewardsConnectId", "RewardsConnectUUID", reader),
        sdkAppName = sdkAppName ?: throw Util.missingProperty("sdkAppName", "SdkAppName", reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "SessionUUID", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RegistrationStartResponse?) {
    // This adapter alone throws on a null response. Writing null requires the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("IsAlreadyRegistered")
    booleanAdapter.toJson(writer, value.isAlreadyRegistered)
    writer.name("Options")
    requestOptionsAdapter.toJson(writer, value.options)
    writer.name("RewardsConnectUUID")
    stringAdapter.toJson(writer, value.rewardsConnectId)
    writer.name("SdkAppName")
    stringAdapter.toJson(writer, value.sdkAppName)
    writer.name("SessionUUID")
    stringAdapter.toJson(writer, value.sessionId)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RegistrationStartResponse").append(')')
  }
}
