package io.privonor.utils

import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Writes a value of the given type as JSON.
 */
fun Moshi.toJson(type: Type, value: Any?): String = adapter<Any?>(type).toJson(value)
