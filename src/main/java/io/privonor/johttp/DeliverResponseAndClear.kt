package io.privonor.johttp

class DeliverResponseAndClear(
    val callback: ((Response) -> Unit)?,
    val response: Response,
    val call: Call,
) : () -> Unit {
    override fun invoke() {
        // The call is cleared even when no callback was given.
        callback?.invoke(response)
        call.clear()
    }
}
