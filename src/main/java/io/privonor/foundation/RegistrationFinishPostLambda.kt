/*
 * Fills a POST builder with the registration finish request as its JSON body, serialized using the
 * RegistrationFinishRequest type.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.RegistrationFinishRequest

internal class RegistrationFinishPostLambda(
    private val noOpAction: NoOpPostBuilderHandler,
    private val request: RegistrationFinishRequest
) : (Request.PostBuilder) -> Unit {

    override fun invoke(builder: Request.PostBuilder) {
        builder.body {
            json(request, RegistrationFinishRequest::class.java)
        }
    }
}
