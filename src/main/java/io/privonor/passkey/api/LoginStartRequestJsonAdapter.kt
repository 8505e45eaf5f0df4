/*
 * Maps LoginStartRequest to and from a JSON object with UserUUID, AdvertiserUserUUID and
 * ExternalUserID, each an optional string. The single userIdAdapter handles all three values in
 * both directions. fromJson never throws for a null or absent key, so even {} decodes to a request
 * with every id null.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class LoginStartRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginStartRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("UserUUID", "AdvertiserUserUUID",
      "ExternalUserID")

  private val userIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, "userId")

  override fun toJson(writer: JsonWriter, value_: LoginStartRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // toJson always names all three keys in this order, whatever their values, and passes a null
    // value to the adapter unchanged.
    writer.beginObject()
    writer.name("UserUUID")
    userIdAdapter.toJson(writer, value_.userId)
    writer.name("AdvertiserUserUUID")
    userIdAdapter.toJson(writer, value_.advertiserUserId)
    writer.name("ExternalUserID")
    userIdAdapter.toJson(writer, value_.externalUserId)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): LoginStartRequest {
    var userId: String? = null
    var advertiserUserId: String? = null
    var externalUserId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indices 0 to 2 follow the order given to JsonReader.Options.of, and any other key is
      // skipped.
      when (reader.selectName(options)) {
        0 -> userId = userIdAdapter.fromJson(reader)
        1 -> advertiserUserId = userIdAdapter.fromJson(reader)
        2 -> externalUserId = userIdAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginStartRequest(
      userId = userId,
      advertiserUserId = advertiserUserId,
      externalUserId = externalUserId
    )
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LoginStartRequest").append(')') }
}
