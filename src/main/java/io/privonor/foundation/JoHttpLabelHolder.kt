/*
 * Uploads collected metric records to the v1/sdk-metrics endpoint through JoHttp, with a fresh
 * label built by labelFactory on each call.
 */
package io.privonor.foundation

import io.privonor.johttp.Call
import io.privonor.johttp.JoHttp
import io.privonor.johttp.Request
import io.privonor.monitoring.dto.BatchSDKMetricRequest
import io.privonor.monitoring.dto.SDKMetricRequest
import io.privonor.monitoring.model.MetricRecord

internal class JoHttpLabelHolder(
    val joHttp: JoHttp,
    val labelFactory: LabelFactory
) {
    /**
     * Posts the metrics as one batch, each labelled with this app's SDK data.
     */
    fun sendSDKMetrics(metrics: List<MetricRecord>, onSuccess: ClearMetricsCacheAction, onFailure: FlushFailureForwarder) {
        val label = labelFactory.create()
        // Each entry keeps its record's error flag, name and duration in nanoseconds, and every
        // entry in the batch shares the same label object.
        val batch = BatchSDKMetricRequest(metrics.map { SDKMetricRequest(label, it.isError, it.name, it.durationNanos) })
        val request = Request.post(Request.stringToUrl("v1/sdk-metrics"), MetricRequestPostLambda(BatchBodyWriterFactory, batch))
        // A successful response runs onSuccess whatever its body, and HTTP errors reach onFailure
        // as HttpRequestException.
        Call(joHttp, request, Unit::class.java)
            .onSuccess(ResponseCallbackLambda(onSuccess))
            .onFailure(HttpErrorWrapperLambda(onFailure))
            .enqueue()
    }
}
