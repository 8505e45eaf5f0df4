/*
 * Builds a new ConfigStorage on each invoke, wrapping the value of ServiceLocator.sharedStorage.
 */
package io.privonor.core.net

object ConfigStorageFactory : Function0<ConfigStorage> {
    override fun invoke(): ConfigStorage {
        return ConfigStorage(ServiceLocator.sharedStorage.value)
    }
}
