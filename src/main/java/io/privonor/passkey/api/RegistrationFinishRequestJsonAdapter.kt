/*
 * Converts RegistrationFinishRequest to and from a JSON object keyed RewardsConnectUUID,
 * SessionUUID, WebauthnRequest and UserUUID. fromJson reads the keys in any order into nullable
 * locals and builds the request only after the object closes. toJson writes the four keys back in
 * a fixed order. The WebAuthn payload is handed to the adapter Moshi supplies for RawJson.
 * UserUUID is the only key that may be missing or null.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import io.privonor.utils.joshi.RawJson

class RegistrationFinishRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegistrationFinishRequest>() {
  /**
   * The position of each name here is the case number selectName returns in fromJson, so
   * reordering this list means renumbering those cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "RewardsConnectUUID", 
      "SessionUUID", 
      "WebauthnRequest", 
      "UserUUID")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "rewardsConnectId")

  private val rawJsonAdapter: JsonAdapter<RawJson> = moshi.adapter(RawJson::class.java,
      emptySet(), "registrationResponseJson")

  /**
   * Used only for UserUUID. Its result is stored without a null check, so a JSON null gives a null
   * userId.
   */
  private val userIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  override fun fromJson(reader: JsonReader): RegistrationFinishRequest {
    var rewardsConnectId: String? = null
    var sessionId: String? = null
    var registrationResponseJson: RawJson? = null
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. An explicit JSON null for any of the first
      // three keys throws at once.
      when (reader.selectName(options)) {
        0 -> rewardsConnectId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("rewardsConnectId", "RewardsConnectUUID", reader)
        1 -> sessionId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sessionId", "SessionUUID", reader)
        2 -> registrationResponseJson = rawJsonAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("registrationResponseJson", "WebauthnRequest", reader)
        3 -> userId = userIdAdapter.fromJson(reader) 
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared is still null here and throws. For example, an object
    // with only SessionUUID and WebauthnRequest fails on RewardsConnectUUID, while a missing
    // UserUUID just gives null.
    return RegistrationFinishRequest(
        rewardsConnectId = rewardsConnectId ?: throw Util.missingProperty("rewardsConnectId",
            "RewardsConnectUUID", reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "SessionUUID", reader),
        registrationResponseJson = registrationResponseJson ?: throw 
            Util.missingProperty("registrationResponseJson", "WebauthnRequest", reader),
        userId = userId 
    )
  }

  override fun toJson(writer: JsonWriter, value: RegistrationFinishRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("RewardsConnectUUID")
    stringAdapter.toJson(writer, value.rewardsConnectId)
    writer.name("SessionUUID")
    stringAdapter.toJson(writer, value.sessionId)
    writer.name("WebauthnRequest")
    rawJsonAdapter.toJson(writer, value.registrationResponseJson)
    writer.name("UserUUID")
    userIdAdapter.toJson(writer, value.userId)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RegistrationFinishRequest").append(')')
  }
}
