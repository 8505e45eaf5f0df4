/*
 * A thin wrapper that forwards typed reads and writes to a Storage instance. get, read and the
 * operator get are interchangeable over the same storage call, and so are put and set.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeExtensions
import io.privonor.storage.Storage

class ConfigStorage(storage: Storage) {

    val storage: Storage = storage

    fun <T : Any> get(key: String, default: T) = storage.get(key, default)

    operator fun <T> get(key: String, type: Class<T>, default: T?) = storage.get(key, type, default)

    fun <T> read(key: String, type: Class<T>, default: T?) = storage.get(key, type, default)

    fun getString(key: String, default: String?) = storage.get(key, String::class.java, default)

    fun getBoolean(key: String, default: Boolean): Boolean = storage.get(key, default)

    fun getLong(key: String, default: Long): Long = storage.get(key, default)

    fun put(key: String, value: Any?) = storage.put(key, value)

    fun set(key: String, value: Any?) = storage.put(key, value)

    /**
     * The SDK hash the user was initialised with.
     */
    fun saveUserId(sdkHash: String) = storage.put("h", sdkHash)

    /**
     * Stores the extensions as a JSON string under PlaytimeSubIds. When extensions is null, null
     * is passed to put.
     */
    fun saveExtensions(extensions: PlaytimeExtensions?) = storage.put("PlaytimeSubIds", extensions?.toJson()?.toString())

    /**
     * When the SDK was first initialised on this install (epoch milliseconds), or 0.
     */
    fun firstStartTime(): Long = storage.get("bg", 0L)
}

/**
 * These are type aliases only, so ConfigStore, SettingsStore and ConfigStorage name one and the
 * same class.
 */
typealias ConfigStore = ConfigStorage
typealias SettingsStore = ConfigStorage
