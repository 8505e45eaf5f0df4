/*
 * Sets the JSON body from the registration start request first, then lets owner apply its own
 * settings to the same builder.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.RegistrationStartRequest

class RegistrationStartPostBuilder(
    val owner: EmptyPostBuilderAction,
    val request: RegistrationStartRequest,
) : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {
        builder.body(RegistrationStartBodyBuilder(request))
        owner.invoke(builder)
    }
}
