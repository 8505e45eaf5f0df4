package io.privonor.core.net

import io.privonor.passkey.PasskeyClient

/**
 * Holds the passkey-related dependencies.
 */
internal class PasskeyDependencies(
    val passkey: PasskeyClient,
    val sharedPreferenceRepository: SettingsStore,
    val passkeyHolder: PasskeyStore,
)
