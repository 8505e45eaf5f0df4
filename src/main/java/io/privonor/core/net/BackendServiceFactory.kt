/*
 * Supplies the shared EventManager: the first call builds one around the backend client and stores
 * it in EventManager.instance, and later calls return that stored instance.
 */
package io.privonor.core.net

internal object BackendServiceFactory : () -> EventManager {

    override fun invoke(): EventManager {
        val lock = EventManager.eventSerializer
        val storageService = ServiceLocator.getBackendClient()

        val eventServiceInstance = EventManager.instance
        if (eventServiceInstance == null) {
            return synchronized(lock) {
                EventManager(storageService).also { EventManager.instance = it }
            }
        }

        return eventServiceInstance
    }
}
