package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.LoginStartRequest

/**
 * Function to set the request DTO as JSON body.
 * */
internal class LoginStartJsonBody(
    private val request: LoginStartRequest
) : (Request.BodyBuilder) -> Any? {
    override fun invoke(bodyBuilder: Request.BodyBuilder) {
        // The explicit class tells the serializer which type to write for the request.
        bodyBuilder.json(request, LoginStartRequest::class.java)
    }
}
