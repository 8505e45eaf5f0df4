/*
 * Supplies the locator's service provider cast to NetworkResult; any other type throws.
 */
package io.privonor.core.net

object ServiceProviderLambda : () -> NetworkResult {
    override fun invoke(): NetworkResult {
        return ServiceLocator.serviceProvider.value as NetworkResult
    }
}
