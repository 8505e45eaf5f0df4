package io.privonor.core.net

import io.privonor.johttp.RequestInterceptor
import io.privonor.johttp.withHeader
import io.privonor.sdk.Playtime

/**
 * Builds the interceptor that marks each request of the SDK's HTTP client with the SDK's version
 * and the publisher's SDK hash.
 */
internal object RequestInterceptorFactory : () -> RequestInterceptor {
    override fun invoke(): RequestInterceptor = RequestInterceptor { request ->
        val withVersion = request
            .withHeader("Privonor-SDKVersion", Playtime.getVersion().toString())
            .withHeader("Privonor-SDKSemVersion", Playtime.getVersionName())
        val sdkHash = ServiceLocator.configStore.value["h", String::class.java, null]
        if (sdkHash == null || request.headers.containsKey("Privonor-SDKHash")) withVersion
        else withVersion.withHeader("Privonor-SDKHash", sdkHash)
    }
}
