/*
 * Converts RequestOptions to and from a JSON object whose single recognised key, publicKey, is
 * required and non-null. The value is delegated to the adapter Moshi supplies for RawJson, so this
 * adapter never looks inside it. Any other keys are skipped when reading, and toJson writes only
 * publicKey.
 */
package io.privonor.passkey.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import io.privonor.utils.joshi.RawJson

class RequestOptionsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RequestOptions>() {
  /**
   * This key is lowercase, unlike the capitalised names the other registration adapters use.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("publicKey")

  private val publicKeyAdapter: JsonAdapter<RawJson> = moshi.adapter(RawJson::class.java,
      emptySet(), "publicKey")

  /**
   * A duplicated publicKey keeps the last value. An object without it, such as {}, throws
   * missingProperty after endObject, and a null value throws unexpectedNull.
   */
  override fun fromJson(reader: JsonReader): RequestOptions {
    var publicKey: RawJson? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> publicKey = publicKeyAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("publicKey", "publicKey", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RequestOptions(
        publicKey = publicKey ?: throw Util.missingProperty("publicKey", "publicKey", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RequestOptions?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("publicKey")
    publicKeyAdapter.toJson(writer, value.publicKey)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RequestOptions").append(')')
  }
}
