/*
 * Factory wrapping the ServiceLocator storage in a new SharedPreferencesHolder on each call.
 */
package io.privonor.core.net

object StorageBoundFactory : () -> SharedPreferencesHolder {

    override fun invoke(): SharedPreferencesHolder {
        return SharedPreferencesHolder(ServiceLocator.storage.value)
    }
}
