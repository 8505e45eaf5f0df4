package io.privonor.utils.joshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import okio.Buffer
import java.lang.reflect.Type

/**
 * JSON text that is written and read as it is, e.g. a WebAuthn response.
 */
data class RawJson(val json: String)

/**
 * Reads and writes RawJson values as embedded JSON.
 */
class RawJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type != RawJson::class.java) return null
        return object : JsonAdapter<RawJson>() {
            override fun fromJson(reader: JsonReader): RawJson = RawJson(reader.nextSource().use { it.readUtf8() })

            override fun toJson(writer: JsonWriter, value: RawJson?) {
                if (value == null) {
                    writer.nullValue()
                } else {
                    writer.value(Buffer().writeUtf8(value.json))
                }
            }
        }
    }
}

/**
 * Reads numbers of untyped values (Any) as Long when they are whole, instead of Double.
 */
class AnyNumberPreservingFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type != Any::class.java || annotations.isNotEmpty()) return null
        val delegate = moshi.nextAdapter<Any>(this, type, annotations)
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? =
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    val text = reader.nextString()
                    text.toLongOrNull() ?: text.toDouble()
                } else {
                    delegate.fromJson(reader)
                }

            override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)
        }
    }
}
