package io.privonor.core.net

import io.privonor.utils.DeviceInfoProvider

/**
 * Builds the provider of device facts for metric labels.
 */
internal object DeviceInfoProviderFactory : () -> DeviceInfoProvider {
    override fun invoke(): DeviceInfoProvider = DeviceInfoProvider()
}
