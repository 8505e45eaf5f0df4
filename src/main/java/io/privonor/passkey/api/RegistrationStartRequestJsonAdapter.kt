/*
 * Converts RegistrationStartRequest to and from a JSON object with UserUUID, ExternalUserID and
 * RewardsConnectUUID, each read as a possibly null string. fromJson records in a bitmask whether
 * RewardsConnectUUID appeared. When it did not, the request is built through a reflected
 * constructor so that the declared default for rewardsConnectId applies.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegistrationStartRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegistrationStartRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("UserUUID", "ExternalUserID",
      "RewardsConnectUUID")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  /**
   * Cached after the first lookup. Two calls racing on first use may each look it up and store the
   * same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RegistrationStartRequest>? = null

  override fun fromJson(reader: JsonReader): RegistrationStartRequest {
    var userId: String? = null
    var externalUserId: String? = null
    var rewardsConnectId: String? = null
    // Every bit is set at the start. Bit 2 (value 4) stands for rewardsConnectId and is cleared
    // once its key is read, even if its value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader)
        1 -> externalUserId = stringAdapter.fromJson(reader)
        2 -> {
          rewardsConnectId = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality holds only when RewardsConnectUUID appeared, since nothing else changes the mask,
    // so the plain constructor can take all three values, an explicit null included.
    if (mask0 == 0xfffffffb.toInt()) {
      return RegistrationStartRequest(
        userId = userId,
        externalUserId = externalUserId,
        rewardsConnectId = rewardsConnectId,
      )
    }
    @Suppress("UNCHECKED_CAST") 
    val localConstructor = this.constructorRef ?:
        RegistrationStartRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // Reached with mask0 still -1, for example from {"UserUUID":"u1"}. The trailing null fills the
    // marker parameter, and the set bit 2 makes the constructor use rewardsConnectId's default
    // instead of the null passed.
    return localConstructor.newInstance(
        userId,
        externalUserId,
        rewardsConnectId,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: RegistrationStartRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("UserUUID")
    stringAdapter.toJson(writer, value.userId)
    writer.name("ExternalUserID")
    stringAdapter.toJson(writer, value.externalUserId)
    writer.name("RewardsConnectUUID")
    stringAdapter.toJson(writer, value.rewardsConnectId)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RegistrationStartRequest").append(')')
  }
}
