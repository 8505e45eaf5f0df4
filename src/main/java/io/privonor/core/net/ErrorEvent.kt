/*
 * Builds one error report as JSON, taking data from an app data provider, an optional throwable
 * and a message. All fields are fixed at construction, so the event id and timestamp reflect when
 * the object was built, not when toJson runs. toJson always writes the id, timestamp, debug
 * metadata, platform, sdk, user and contexts, and leaves out optional fields that are null or
 * empty.
 */
package io.privonor.core.net

import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

class ErrorEvent(
    provider: AppDataProvider,
    val level: LogLevel?,
    private val message: FormattedJsonValue?,
    t: Throwable?,
    private val platform: String
) : JsonSerializable {

    /**
     * Random per event; toJson drops its dashes, giving 32 hex characters.
     */
    private val eventId: UUID
    private val timestamp: Long // seconds since epoch
    private val sdkInfo: SdkInfo?
    private val logger: String?

    private val release: String
    /**
     * Filled once in init with the platform and the provider's build id; a repeated put replaces
     * the earlier value under the same key.
     */
    private val tags = HashMap<String, String>()
    private val serverName: String
    private val environment: String
    private val user: UserInfoJson?
    private val exception: ThrowableChain?
    private val contexts: AppDataJsonBuilder

    init {
        // Only built when a throwable was given, so toJson omits "exception" when there is none.
        if (t != null) this.exception = ThrowableChain(t)
        else this.exception = null

        this.eventId = UUID.randomUUID()
        // Integer division drops the milliseconds; 1700000000999 ms becomes 1700000000.
        this.timestamp = System.currentTimeMillis() / 1000
        this.sdkInfo = SdkInfo()
        this.logger = Logger::class.java.canonicalName
        this.release = "4.3.0"
        this.serverName = "https://prod.service.example/"
        this.environment = "production"
        this.user = UserInfoJson(provider)
        this.contexts = AppDataJsonBuilder(provider)
        tags.put("platform", platform)
        tags.put("app.build_id", provider.buildId)
    }

    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
            .put("event_id", eventId.toString().replace("-", ""))
            .put("timestamp", timestamp)
            .put("debug_meta", SdkInfoPayload().toJson())
            .put("platform", platform)
        if (level != null) jsonObject.put("level", level.toString())
        if (!logger.isNullOrEmpty()) jsonObject.put("logger", logger)
        if (serverName.isNotEmpty()) jsonObject.put("server_name", serverName)
        if (release.isNotEmpty()) jsonObject.put("release", release)
        if (tags.isNotEmpty()) jsonObject.put("tags", tags.toJsonObject())
        if (environment.isNotEmpty()) jsonObject.put("environment", environment)
        // The !! here and on user cannot fail, because init assigns both unconditionally.
        jsonObject.put("sdk", sdkInfo!!.toJson())

        if (null != exception) jsonObject.put("exception", exception.toJson())
        if (null != message) jsonObject.put("message", message.toJson())
        jsonObject.put("user", user!!.toJson())
        jsonObject.put("contexts", contexts.toJson())

        return jsonObject
    }
}
