/*
 * Maps LoginFinishRequest to a JSON body whose keys are SessionUUID, AdvertiserUserUUID and
 * WebauthnRequest. These keys stand for the Kotlin properties sessionId, advertiserUserId and
 * loginResponseJson, in both directions. The session and the WebAuthn payload are required, while
 * the advertiser user id may be null or missing. The WebAuthn part is held as RawJson and handled
 * by whatever adapter Moshi provides for that type.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import io.privonor.utils.joshi.RawJson

public class LoginFinishRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginFinishRequest>() {
  /**
   * The index order must match the when branches in fromJson: 0 is SessionUUID, 1 is
   * AdvertiserUserUUID and 2 is WebauthnRequest.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("SessionUUID", "AdvertiserUserUUID",
      "WebauthnRequest")

  private val sessionIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, "sessionId")

  private val advertiserUserIdAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, "advertiserUserId")

  private val loginResponseJsonAdapter: JsonAdapter<RawJson> =
      moshi.adapter(RawJson::class.java, "loginResponseJson")

  override fun toJson(writer: JsonWriter, value_: LoginFinishRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("SessionUUID")
    sessionIdAdapter.toJson(writer, value_.sessionId)
    writer.name("AdvertiserUserUUID")
    // A null advertiserUserId is passed to the adapter unchanged. Whether the AdvertiserUserUUID
    // key then appears depends on that adapter and on the writer's serializeNulls setting.
    advertiserUserIdAdapter.toJson(writer, value_.advertiserUserId)
    writer.name("WebauthnRequest")
    loginResponseJsonAdapter.toJson(writer, value_.loginResponseJson)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): LoginFinishRequest {
    var sessionId: String? = null
    var advertiserUserId: String? = null
    var loginResponseJson: RawJson? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> sessionId = sessionIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "SessionUUID", reader)
        // Unlike the other two keys, a JSON null or an absent AdvertiserUserUUID leaves
        // advertiserUserId null instead of throwing.
        1 -> advertiserUserId = advertiserUserIdAdapter.fromJson(reader)
        2 -> loginResponseJson =
            loginResponseJsonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loginResponseJson", "WebauthnRequest", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginFinishRequest(
      sessionId = sessionId ?: throw Util.missingProperty("sessionId", "SessionUUID", reader),
      advertiserUserId = advertiserUserId,
      loginResponseJson = loginResponseJson ?: throw Util.missingProperty("loginResponseJson",
          "WebauthnRequest", reader)
    )
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("LoginFinishRequest").append(')') }
}
