/*
 * Sets up a login-start POST by making the request its JSON body, then applies the no-op init to
 * the same builder.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.LoginStartRequest

/**
 * Function to init request.
 * */
internal class LoginStartPostConfig(
    private val noopConfig: EmptyPostBuilderInit,
    private val request: LoginStartRequest
) : (Request.PostBuilder) -> Any? {
    override fun invoke(builder: Request.PostBuilder) {
        builder.body(LoginStartJsonBody(request))
        noopConfig(builder)
    }
}
