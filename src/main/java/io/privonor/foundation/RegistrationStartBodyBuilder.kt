/*
 * Fills a request body with the RegistrationStartRequest serialized as JSON, passing that class as
 * the type to serialize.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.RegistrationStartRequest

class RegistrationStartBodyBuilder(val request: RegistrationStartRequest) : (Request.BodyBuilder) -> Unit {
    override fun invoke(builder: Request.BodyBuilder) {
        builder.json(request, RegistrationStartRequest::class.java)
    }
}
