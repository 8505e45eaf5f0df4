/*
 * Wraps the shared SDK storage from ServiceLocator in a new StorageHolder on each call.
 */
package io.privonor.core.net

internal object StorageServiceFactory : () -> StorageHolder {

    override fun invoke(): StorageHolder {
        val storage = ServiceLocator.sdkStorage
        return StorageHolder(storage)
    }
}
