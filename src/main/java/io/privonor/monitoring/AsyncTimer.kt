package io.privonor.monitoring

/**
 * Times work that ends outside the call that started it; finish records the duration, cancel
 * records nothing.
 */
interface AsyncTimer {
    fun finish(isError: Boolean = false)

    fun cancel()
}
