/*
 * Supplies a new Localization each time it is invoked.
 */
package io.privonor.core.net

import io.privonor.localization.Localization

internal object LocalizationFactory : () -> Localization {
    override fun invoke(): Localization {
        return Localization()
    }
}
