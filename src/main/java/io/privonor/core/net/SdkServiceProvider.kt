package io.privonor.core.net

/**
 * Supplies the ApiConfig held by the service locator each time it is invoked.
 */
internal object SdkServiceProvider: Function0<ApiConfig>{
    override fun invoke(): ApiConfig {
        return ServiceLocator.getSdkService()
    }

}
