/*
 * Sets the POST body of the metrics upload, built in JoHttpLabelHolder, to a MetricRequestBody
 * wrapping the batched request.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.monitoring.dto.BatchSDKMetricRequest

internal class MetricRequestPostLambda(
    private val owner: BatchBodyWriterFactory,
    private val request: BatchSDKMetricRequest
) : (Request.PostBuilder) -> Unit {

    override fun invoke(builder: Request.PostBuilder) {
        builder.body(MetricRequestBody(request))
    }
}
