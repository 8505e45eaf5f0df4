/*
 * Request builder callback that sets nothing, leaving the POST builder untouched.
 */
package io.privonor.foundation

import io.privonor.johttp.Request

internal object NoOpPostBuilderHandler : (Request.PostBuilder) -> Unit {
    // Intentionally does nothing
    override fun invoke(builder: Request.PostBuilder) = Unit
}
