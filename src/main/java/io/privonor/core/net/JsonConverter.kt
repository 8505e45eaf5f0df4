/*
 * Converts maps and collections into org.json values recursively, and decides whether a package
 * name lies outside the running app. Nested maps and lists recurse, and JsonSerializable values
 * use their own toJson. Org.json values, numbers and booleans are stored as they are, and anything
 * else becomes its string. isExternalPackage compares against the current process name, taken from
 * the platform API on Android P and later or by reflection before that.
 */
package io.privonor.core.net

import android.app.Application
import android.os.Build
import android.os.Process
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method

object JsonConverter {

    @Throws(JSONException::class)
    fun toJsonObject(map: Map<*, *>): JSONObject {
        val jsonObject = JSONObject()

        for ((rawKey, value) in map) {
            // Keys are turned into strings, so keys 1 and "1" land on the same name and the later
            // entry replaces the earlier one.
            val key = rawKey.toString()
            when (value) {
                is Map<*, *> -> {
                    jsonObject.put(key, toJsonObject(value))
                }
                is List<*> -> {
                    jsonObject.put(key, toJsonArray(value))
                }
                is JsonSerializable -> {
                    jsonObject.put(key, value.toJson())
                }
                is JSONObject, is JSONArray -> {
                    jsonObject.put(key, value)
                }
                is Int -> {
                    jsonObject.put(key, value)
                }
                is Long -> {
                    jsonObject.put(key, value)
                }
                is Boolean -> {
                    jsonObject.put(key, value)
                }
                is Float -> {
                    jsonObject.put(key, value)
                }
                is Double -> {
                    jsonObject.put(key, value)
                }
                else -> {
                    // Null values also end up here, and null.toString() yields the string "null",
                    // not JSON null.
                    jsonObject.put(key, value.toString())
                }
            }
        }

        return jsonObject
    }

    @Throws(JSONException::class)
    fun toJsonArray(c: Collection<*>): JSONArray {
        val jsonArray = JSONArray()

        for (value in c) {
            when (value) {
                is Map<*, *> -> {
                    jsonArray.put(toJsonObject(value))
                }
                is Collection<*> -> {
                    jsonArray.put(toJsonArray(value))
                }
                is JsonSerializable -> {
                    jsonArray.put(value.toJson())
                }
                is JSONObject, is JSONArray -> {
                    jsonArray.put(value)
                }
                is Int -> {
                    jsonArray.put(value)
                }
                is Long -> {
                    jsonArray.put(value)
                }
                is Boolean -> {
                    jsonArray.put(value)
                }
                is Float -> {
                    jsonArray.put(value)
                }
                is Double -> {
                    jsonArray.put(value)
                }
                else -> {
                    jsonArray.put(value.toString())
                }
            }
        }

        return jsonArray
    }

    fun isExternalPackage(fqPackageName: String): Boolean {
        // Names starting with java or android count as external without any process lookup; the
        // prefix test also matches names such as javax or androidx.
        if (fqPackageName.startsWith("java") || fqPackageName.startsWith("android")) {
            return true
        }

        val processName: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            // If reflection fails, the fallback "PID" plus the process id is used in place of the
            // client package name.
            try {
                val actThrdClass = Class.forName("android.app.ActivityThread")
                val method: Method = actThrdClass.getDeclaredMethod("currentProcessName")
                method.invoke(null) as String
            } catch (e: Exception) {
                "PID" + Process.myPid()
            }
        }

        // The client's package is the part of the process name before the first ':'.
        val clientPackageName = processName?.let {
            // For "com.app:remote" this yields "com.app"; an empty process name leaves no element,
            // so the method returns false.
            Regex(":").split(it).dropLastWhile { it.isEmpty() }.firstOrNull()
        } ?: return false

        // This is a substring test, not a prefix test: "x.com.app.y" contains "com.app" and counts
        // as internal.
        return !fqPackageName.contains(clientPackageName)
    }
}
