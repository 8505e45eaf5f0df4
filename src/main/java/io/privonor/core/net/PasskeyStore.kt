package io.privonor.core.net

import io.privonor.passkey.PasskeyData
import io.privonor.storage.Storage

/**
 * Holds the passkey data, loaded from {@link Storage} on creation.
 */
class PasskeyStore(val storage: Storage) {
    var passkeyData: PasskeyData? =  null

    init {
        // Runs once on construction; later changes in storage are not picked up, and the value is
        // null when nothing is stored.
        passkeyData = storage.getObject("rcp", PasskeyData::class.java, false)
    }
}
