package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.johttp.Request
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.monitoring.dto.BatchSDKMetricRequest
import io.privonor.monitoring.dto.Label

/**
 * Holds the metric building of a reporter; a reporter keeps one.
 */
internal class FoundationHelper

/**
 * A failed request of the SDK's HTTP client.
 */
class HttpRequestException(val error: HttpError) : Exception(error.message, error)

/**
 * Makes the labels each metric batch is sent with.
 */
internal class LabelFactory(private val metadataProvider: SDKMonitoringMetadataProvider) {
    fun create(): Label = Label(
        sdkHash = metadataProvider.getSDKHash() ?: "",
        wrapper = metadataProvider.getWrapper() ?: "Java",
        sdkVersion = metadataProvider.getSDKVersion(),
        osVersion = metadataProvider.getOSVersion(),
        platform = metadataProvider.getPlatform(),
    )
}

/**
 * Writes a metric batch as the JSON body of a request.
 */
internal class MetricRequestBody(private val request: BatchSDKMetricRequest) : (Request.BodyBuilder) -> Unit {
    override fun invoke(builder: Request.BodyBuilder) {
        builder.json(request, BatchSDKMetricRequest::class.java)
    }
}

/**
 * Names the step that writes metric batches into requests.
 */
internal object BatchBodyWriterFactory
