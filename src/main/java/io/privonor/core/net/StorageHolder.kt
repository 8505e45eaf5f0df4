/*
 * Wraps a single Storage instance in a read-only property.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class StorageHolder(val storage: Storage)
