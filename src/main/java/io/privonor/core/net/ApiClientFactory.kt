/*
 * Builds a fresh NetworkClient on each call from the ServiceLocator's lazily created transport and
 * config.
 */
package io.privonor.core.net

internal val ApiClientFactory: () -> NetworkClient = {
    NetworkClient(ServiceLocator.lazyTransport.value, ServiceLocator.lazyConfig.value)
}
