package io.privonor.foundation

import io.privonor.johttp.Request

/**
 * Empty action as a part of http post request
 * */
internal object EmptyPostBuilderAction : (Request.PostBuilder) -> Any {
    /**
     * Leaves the builder unchanged so callers can pass it where a post action is required.
     */
    override fun invoke(builder: Request.PostBuilder) = Unit
}
