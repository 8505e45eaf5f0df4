/*
 * Builds a new PasskeyClient on each call from the app context, the shared executor scope, the
 * HTTP client and the logger, all taken from the locator and holders.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.executor.JoExecutorScope
import io.privonor.johttp.JoHttp
import io.privonor.logger.JoeLogger
import io.privonor.passkey.PasskeyClient

internal object PasskeyClientFactory : Function0<PasskeyClient> {
    override fun invoke(): PasskeyClient {
        return PasskeyClient.create(
            ServiceLocator.appContext,
            ExecutorHolder.getExecutorScope(),
            ServiceLocator.getHttpClient(),
            LoggerHolder.getLogger()
        )
    }
}
