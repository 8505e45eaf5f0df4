package io.privonor.johttp

import io.privonor.utils.Time
import kotlin.jvm.internal.Intrinsics

class AsyncResponseInterceptor(
    val timeout: Time
) : HttpResponseBase() {

    init {
        // The interceptor reference is always null here, so construction always fails this check.
        Intrinsics.checkNotNullParameter(null, "interceptor")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsyncResponseInterceptor) return false
        // Only the timeout is compared.
        return timeout == other.timeout
    }

    override fun hashCode(): Int = throw NullPointerException()

    override fun toString(): String = "Async(interceptor=null, timeout=$timeout)"
}
