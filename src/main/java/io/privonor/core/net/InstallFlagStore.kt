/*
 * Reads the "iaf" flag from storage during construction, defaulting to false.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class InstallFlagStore(
    val storage: Storage
) {
    init {
        storage
            .get(
                "iaf", false
            )
    }
}
