/*
 * Builds one JSON object with device, os and app sections, each serialized by its own payload
 * class built from the same AppDataProvider; a JSONException from any section propagates to the
 * caller.
 */
package io.privonor.core.net

import org.json.JSONException
import org.json.JSONObject

internal class AppDataJsonBuilder(provider: AppDataProvider) : JsonSerializable {
    private val deviceInfo = DeviceInfoPayload(provider)
    private val osInfo = DeviceOsInfo(provider)
    private val appInfo = AppInfoPayload(provider)

    @Throws(JSONException::class)
    override fun toJson(): JSONObject =
            JSONObject().apply {
                put("device", deviceInfo.toJson())
                put("os", osInfo.toJson())
                put("app", appInfo.toJson())
            }
}
