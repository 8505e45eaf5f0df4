package io.privonor.core.net

import io.privonor.joshi.Joshi
import io.privonor.logger.JoeLogger
import io.privonor.logger.LogConfig
import io.privonor.storage.Storage
import kotlin.jvm.functions.Function0

/**
 * Creates the SDK's key/value {@link Storage} named "privonor".
 */
object StorageFactory : Function0<Any> {
    override fun invoke(): Any {
        val context = ServiceLocator.getAppContext()
        val logger = LoggerHolder.logger.value as JoeLogger
        val logConfig = LogConfig(logger, LogTags.tag)
        val joshi = ServiceLocator.joshi.value as Joshi
        // Logging in this storage uses the shared logger and tag.
        return Storage(context, "privonor", logConfig, joshi)
    }
}
