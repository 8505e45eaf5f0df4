package io.privonor.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Writes a Time as its milliseconds.
 */
object TimeJsonAdapter : JsonAdapter<Time>() {
    override fun fromJson(reader: JsonReader): Time? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else Time(reader.nextLong())

    override fun toJson(writer: JsonWriter, value: Time?) {
        if (value == null) writer.nullValue() else writer.value(value.millis)
    }
}
