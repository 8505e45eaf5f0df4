/*
 * Holds five required string labels, each written under the capitalized JSON name given in its
 * Json annotation.
 */
package io.privonor.monitoring.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class Label(
    @Json(name = "SDKHash") val sdkHash: String,
    @Json(name = "Wrapper") val wrapper: String,
    @Json(name = "SDKVersion") val sdkVersion: String,
    @Json(name = "OSVersion") val osVersion: String,
    @Json(name = "Platform") val platform: String,
)
