/*
 * Runs the call's request pipeline synchronously from its own request and client, and returns the
 * raw response.
 */
package io.privonor.johttp

class BlockingPipelineRunner(val call: Call<*>) : () -> RawResponse {
    override fun invoke(): RawResponse =
        call.applyRequestPipelineBlocking(
            initialRequest = call.request,
            baseClient = call.client,
            getHandle = CallHandleSupplier(call),
        )
}
