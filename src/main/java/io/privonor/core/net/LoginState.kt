/*
 * Holds the authenticated flag, read once from storage key "iua" at construction. Assigning it
 * changes only the in-memory value.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class LoginState(private val storage: Storage) {

    var authenticated: Boolean = storage.get("iua", false)

}
