package io.privonor.core.net

import io.privonor.localization.Localization
import io.privonor.utils.widget.notification.PrivonorNotification

internal object LocalizedNotifierFactory : () -> LoginNotifier {
    /**
     * Builds a new LoginNotifier on each call from the locator's lazy localization, storage holder
     * and notification.
     */
    override fun invoke(): LoginNotifier {
        return LoginNotifier(
            ServiceLocator.lazyLocalization.value as Localization,
            ServiceLocator.lazyStorageHolder.value as StorageHolder,
            ServiceLocator.lazyNotification.value as PrivonorNotification
        )
    }
}
