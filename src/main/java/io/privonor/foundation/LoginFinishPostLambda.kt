/*
 * Fills a POST builder with the login finish request as its JSON body, serialized using the
 * LoginFinishRequest type.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.LoginFinishRequest

internal class LoginFinishPostLambda(
    private val noOpAction: NoOpPostBuilderAction,
    private val request: LoginFinishRequest
) : (Request.PostBuilder) -> Unit {

    override fun invoke(builder: Request.PostBuilder) {
        builder.body {
            json(request, LoginFinishRequest::class.java)
        }
    }
}
