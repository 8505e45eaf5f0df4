/*
 * Creates a new LoginNotifier from the service locator's localization, storage holder and
 * notification instances, resolving each lazily.
 */
package io.privonor.core.net

internal object LocalizedNotifierFactory : () -> LoginNotifier {
    override fun invoke(): LoginNotifier {
        return LoginNotifier(
            ServiceLocator.lazyLocalization.value,
            ServiceLocator.lazyStorageHolder.value,
            ServiceLocator.lazyNotification.value
        )
    }
}
