/*
 * Builds a new JoHttp client on each call.
 */
package io.privonor.core.net

import io.privonor.johttp.JoHttp

internal object HttpClientProvider : () -> JoHttp {

    override fun invoke(): JoHttp {
        // Uses the shared executor scope, the lazily created Moshi instance, the backend base URL
        // and the common request interceptor.
        return JoHttp.Builder(
            ExecutorHolder.getExecutorScope(),
            ServiceLocator.moshi.value,
        )
            .baseUrl(BackendClient.baseUrl)
            .addRequestInterceptor(ServiceLocator.requestInterceptor)
            .build()
    }
}
