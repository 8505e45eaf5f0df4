/*
 * POST builder callback that leaves the builder unchanged when invoked.
 */
package io.privonor.foundation

import io.privonor.johttp.Request

internal object NoOpPostBuilderAction : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {}
}
