/*
 * Invokes the given callback on any response, ignoring the response itself.
 */
package io.privonor.foundation

import io.privonor.johttp.Response

internal class ResponseCallbackLambda(
    private val callback: ClearMetricsCacheAction
) : (Response<*>) -> Unit {

    override fun invoke(response: Response<*>) {
        callback()
    }
}
