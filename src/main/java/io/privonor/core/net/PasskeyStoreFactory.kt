package io.privonor.core.net

import io.privonor.storage.Storage

/**
 * Resolves the {@link Storage} dependency for {@link PasskeyStore} from the {@link ServiceLocator}.
 */
object PasskeyStoreFactory : Function0<PasskeyStore> {
    override fun invoke(): PasskeyStore {
        // Each call builds a new PasskeyStore, which reads storage again in its constructor.
        val storage = ServiceLocator.appStorage.value
        return PasskeyStore(storage)
    }
}
