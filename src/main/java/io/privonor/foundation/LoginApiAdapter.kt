/*
 * Holds the HTTP client and an optional logger; lazyHttp builds its value through
 * EnhanceMoshiAction once, on first access.
 */
package io.privonor.foundation

import io.privonor.johttp.JoHttp
import io.privonor.logger.JoeLogger

class LoginApiAdapter(
    val joHttp: JoHttp,
    val logger: JoeLogger?,
) {
    val lazyHttp = lazy(EnhanceMoshiAction(this))
}
