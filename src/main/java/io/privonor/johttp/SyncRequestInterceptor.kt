/*
 * Wraps a RequestInterceptor as an HttpBase value that is compared, hashed and printed by the
 * wrapped interceptor alone.
 */
package io.privonor.johttp

class SyncRequestInterceptor(
    val interceptor: RequestInterceptor,
) : HttpBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncRequestInterceptor) return false
        return interceptor == other.interceptor
    }

    /**
     * Equal wrappers share the interceptor's hash, matching equals.
     */
    override fun hashCode(): Int = interceptor.hashCode()

    override fun toString(): String = "Sync(interceptor=$interceptor)"
}
