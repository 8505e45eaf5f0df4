/*
 * Builds the "privonor" Storage from the app context and Moshi held by ServiceLocator, logging
 * through the shared JoeLogger under the storage tag.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogConfig
import io.privonor.storage.Storage

/**
 * Creates the SDK's key/value {@link Storage} named "privonor".
 */
object StorageFactory : Function0<Storage> {
    override fun invoke(): Storage {
        val context = ServiceLocator.appContext
        val logger = LoggerHolder.logger.value as JoeLogger
        val logConfig = LogConfig(logger, LogTags.storageTag)
        val moshi = ServiceLocator.moshi.value
        return Storage(context, "privonor", logConfig, moshi)
    }
}
