/*
 * Builds a new PasskeyDependencies on each call from the passkey client, config store and passkey
 * holder obtained through ServiceLocator.
 */
package io.privonor.core.net

internal object PasskeyDependenciesFactory : () -> PasskeyDependencies {
    override fun invoke(): PasskeyDependencies {
        return PasskeyDependencies(
            ServiceLocator.getPasskeyClient(),
            ServiceLocator.getConfigStore(),
            ServiceLocator.getPasskeyHolder(),
        )
    }
}
