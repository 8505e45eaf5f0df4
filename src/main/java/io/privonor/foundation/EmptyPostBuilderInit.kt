package io.privonor.foundation

import io.privonor.johttp.Request

/**
 * Function to initialize request builder
 */
internal object EmptyPostBuilderInit : (Request.PostBuilder) -> Any? {
    /**
     * Leaves the builder unchanged so callers can pass it where a builder init is required.
     */
    override fun invoke(builder: Request.PostBuilder) = Unit
}
