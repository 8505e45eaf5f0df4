package io.privonor.storage

import android.content.Context
import com.squareup.moshi.Moshi as Joshi
import com.squareup.moshi.Types
import io.privonor.logger.LogConfig

/**
 * The SDK's key/value store: one SharedPreferences file. Booleans, numbers and strings are kept as
 * they are, other objects as JSON written with Joshi. A null value removes the key.
 */
class Storage(context: Context, name: String, private val logConfig: LogConfig, private val joshi: Joshi) {

    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Reads a value of the default's type; a stored number is converted to that type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: String, default: T): T = get(key, default.javaClass, default) ?: default

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, type: Class<T>, default: T?): T? {
        val value = preferences.all[key] ?: return default
        return when (type) {
            java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> value as? Boolean ?: default
            java.lang.Integer::class.java, Integer.TYPE -> (value as? Number)?.toInt() ?: default
            java.lang.Long::class.java, java.lang.Long.TYPE -> (value as? Number)?.toLong() ?: default
            java.lang.Float::class.java, java.lang.Float.TYPE -> (value as? Number)?.toFloat() ?: default
            String::class.java -> value.toString()
            else -> fromJson(value.toString(), type)
        } as T?
    }

    fun put(key: String, value: Any?) {
        val editor = preferences.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, joshi.adapter(value.javaClass).toJson(value))
        }
        editor.apply()
    }

    fun <T> getObject(key: String, type: Class<T>, lenient: Boolean): T? {
        val json = preferences.getString(key, null) ?: return null
        return try {
            val adapter = joshi.adapter(type)
            (if (lenient) adapter.lenient() else adapter).fromJson(json)
        } catch (e: Exception) {
            logConfig.logger.warn("Could not read stored object").withTag(logConfig.tag).withData("Key" to key).withError(e).log()
            null
        }
    }

    fun <T> getObjectMap(key: String, type: Class<T>, default: Map<String, T>): Map<String, T> {
        val json = preferences.getString(key, null) ?: return default
        return try {
            joshi.adapter<Map<String, T>>(Types.newParameterizedType(Map::class.java, String::class.java, type)).fromJson(json) ?: default
        } catch (e: Exception) {
            logConfig.logger.warn("Could not read stored map").withTag(logConfig.tag).withData("Key" to key).withError(e).log()
            default
        }
    }

    fun <T> setObjectMap(key: String, map: Map<String, T>, type: Class<T>) {
        val adapter = joshi.adapter<Map<String, T>>(Types.newParameterizedType(Map::class.java, String::class.java, type))
        preferences.edit().putString(key, adapter.toJson(map)).apply()
    }

    private fun <T> fromJson(json: String, type: Class<T>): T? = try {
        joshi.adapter(type).fromJson(json)
    } catch (e: Exception) {
        null
    }
}
