/*
 * Reads the "telemetry_config" object from storage once, at construction; later assignments only
 * change this property.
 */
package io.privonor.core.net

import io.privonor.sdk.TelemetryConfig
import io.privonor.storage.Storage

class TelemetryConfigHolder(private val storage: Storage) {
    var telemetryConfig = storage.getObject(
        "telemetry_config",
        TelemetryConfig::class.java,
        false
    )
}
