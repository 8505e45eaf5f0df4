package io.privonor.core.net

import io.privonor.storage.Storage

/**
 * Holds the Storage that config values are read from.
 */
class ConfigStorage(storage: Storage) {

    val storage: Storage = storage

}
