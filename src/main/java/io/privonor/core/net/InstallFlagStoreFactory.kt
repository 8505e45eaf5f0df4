/*
 * Each call builds a new InstallFlagStore over the shared ServiceLocator storage.
 */
package io.privonor.core.net

internal object InstallFlagStoreFactory : () -> InstallFlagStore {
    override fun invoke(): InstallFlagStore = InstallFlagStore(ServiceLocator.storage.value)
}
