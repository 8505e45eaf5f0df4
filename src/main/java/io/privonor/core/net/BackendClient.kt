package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.localization.Localization
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.TelemetryConfig
import io.privonor.sdk.internal.DateParser
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * The SDK's client for its backend: init, events, bundle and icon downloads. Requests go out as
 * HttpRequest through HttpRequestExecutor and their answers are handed to a BackendResponseHandler.
 */
class BackendClient(
    @JvmField val config: ConfigStorage,
    val setupInfo: BackendSetupInfo,
    val telemetryConfigHolder: TelemetryConfigHolder,
    val localization: Localization,
    val manifest: ManifestParserHolder,
    val analytics: AnalyticsManager,
) {
    /**
     * The SDK hash of the publisher's app; requests carry it.
     */
    @Volatile
    var sdkHash: String? = config["h", String::class.java, null]

    @JvmField
    val settings: ConfigStorage = config

    /**
     * The id this device is known by to the backend, made once and kept.
     */
    val deviceId: String
        get() = config.getString("c", null) ?: UUID.randomUUID().toString().also { config.put("c", it) }

    /**
     * The SDK hash, as usage requests name it.
     */
    val sdkId: String?
        get() = sdkHash

    @Throws(ContextNullException::class)
    fun checkContext(context: Context?) {
        if (context == null) throw ContextNullException()
    }

    /**
     * The headers of a request, with the extra ones added.
     */
    fun buildHeaders(context: Context, extra: Map<String, String>?): HashMap<String, String> =
        buildHeaders().apply { extra?.let { putAll(it) } }

    fun buildHeaders(): HashMap<String, String> = hashMapOf(
        "Content-Type" to "application/json; charset=utf-8",
        "Privonor-SDKHash" to (sdkHash ?: ""),
        "Privonor-SDKVersion" to io.privonor.sdk.Playtime.getVersion().toString(),
        "Privonor-SDKSemVersion" to io.privonor.sdk.Playtime.getVersionName(),
        "Privonor-AppID" to setupInfo.appId,
    )

    /**
     * Initialises the user on the backend; the answer is stored by handleInitResponse. A refusal
     * throws BackendException (through the response handler).
     */
    fun sendInitRequest(context: Context, options: PlaytimeOptions?, includeApps: Boolean, needsReinit: Boolean, initType: InitType) {
        val hash = sdkHash ?: throw BackendException("No SDK hash given", 801)
        val screen = setupInfo.screenSize
        val id = deviceId
        val payload = InitRequestPayload(context, hash, "${screen.x}x${screen.y}", HashUtils.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(id.toByteArray())), id, options?.userId, includeApps)
        payload.extensions = options?.extensions
        options?.userProfile?.let { profile ->
            payload.hasProvidedUserData = true
            payload.gender = profile.backendGender
            payload.dayOfBirth = profile.birthday?.let { DateParser.formatDate(it) }
        }
        val body = payload.toJson()
            .put("InitType", initType.name)
            .put("Reinit", needsReinit)
        val request = HttpRequest(baseUrl + "v1/init", "POST", buildHeaders(), null)
        request.body = body.toString()
        send(request, PlaytimeResponseCallback(this, context, options ?: PlaytimeOptions()))
        options?.userId?.let { config.put("g", it) }
    }

    /**
     * The init at app start, with what was stored from the last init.
     */
    fun sendAutoInit(options: PlaytimeOptions?, needsReinit: Boolean) {
        sendInitRequest(ServiceLocator.appContext, options, false, needsReinit, InitType.AUTO)
    }

    /**
     * Sends one event; the answer is counted by CounterCallback. Runs in the background with the
     * retry rules of RequestRetrier.
     */
    fun sendEvent(context: Context, event: PlaytimeEvent, payload: ExtraPayload?) {
        if (!SdkStateHolder.initialized.get() && sdkHash == null) {
            throw io.privonor.sdk.PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable
        }
        val request = HttpRequest(baseUrl + "v1/events", "POST", buildHeaders(), null)
        request.body = eventJson(event, payload).toString()
        RequestRetrier(request, false, CounterCallback(this)).execute(0) { result, responseHandler ->
            val response = result ?: HttpResult(702, null, HttpStatusException("No response", 702))
            if (response.isSuccessful) analytics.recordSent(event.name)
            try {
                dispatch(response, responseHandler)
            } catch (e: Exception) {
                Logger.log("w", "PrivonorBackend", "Error handling the response", e)
            }
        }
    }

    /**
     * The event as the backend takes it: who and where it happened and what was sent with it.
     */
    fun eventJson(event: PlaytimeEvent, payload: ExtraPayload?): JSONObject = JSONObject()
        .put("Name", event.name)
        .put("Channel", event.channel.name.lowercase())
        .put("Timestamp", event.timestamp)
        .put("UserID", config.getString("f", null))
        .put("DeviceID", deviceId)
        .put("SessionID", config.getString("aj", null))
        .put("Extras", JSONObject(event.extras))
        .put("Contexts", JSONObject(event.contexts))
        .put("Params", JSONObject(ParamsValidator.toMap(event.params) as Map<*, *>))
        .put("IntegrationType", payload?.sourceType?.name?.lowercase())

    /**
     * Downloads an icon; the callback gets its bytes, or nothing when the download fails.
     */
    fun downloadIcon(context: Context, url: String, callback: IconLoadCallback) {
        val dir = File(context.cacheDir, "privonor/icons").absolutePath
        val name = HashUtils.sha256Prefix(url)
        val result = HttpRequestExecutor.downloadFile(HttpRequest(url, "GET", null, null), dir, name, null)
        if (result.isSuccessful) {
            val file = File(dir, name)
            callback.onIconLoaded(file.readBytes())
            file.delete()
        } else {
            Logger.log("w", "PrivonorBackend", "Could not download icon $url", result.error)
        }
    }

    /**
     * Sends a request in the background; retry lets RequestRetrier try failures again. The answer
     * goes to the handler.
     */
    fun sendRequest(request: HttpRequest, retry: Boolean, handler: BackendResponseHandler) {
        val retrier = RequestRetrier(request, retry, handler)
        retrier.execute(if (retry) 0 else 3) { result, responseHandler ->
            try {
                dispatch(result ?: HttpResult(702, null, HttpStatusException("No response", 702)), responseHandler)
            } catch (e: Exception) {
                Logger.log("w", "PrivonorBackend", "Error handling the response", e)
            }
        }
    }

    fun execute(request: HttpRequest, retry: Boolean, handler: BackendResponseHandler) = sendRequest(request, retry, handler)

    /**
     * Tells the backend which apps are installed; the next queued installed-apps check runs when
     * the answer is in.
     */
    fun sendAppList(context: Context, appList: AppListRequest, apps: Collection<PlaytimeTracker.InstalledApp>) {
        val request = HttpRequest(baseUrl + "v1/apps", "POST", buildHeaders(), null)
        request.body = appList.toJson(apps).toString()
        sendRequest(request, true, object : BackendResponseHandler() {
            override fun handleJsonObject(jsonObject: JSONObject) = PackageInstallReceiver.processNextInQueue()

            override fun handleError(error: HttpStatusException) {
                PackageInstallReceiver.processNextInQueue()
                super.handleError(error)
            }
        })
    }

    /**
     * Sends a request now and hands its answer to the handler; failures are tried again as
     * RequestRetrier allows.
     */
    private fun send(request: HttpRequest, handler: BackendResponseHandler) {
        var result = HttpRequestExecutor.performRequest(request)
        var retries = 0
        while (RequestRetrier.shouldRetry(request, result) && retries < 3) {
            retries++
            result = HttpRequestExecutor.performRequest(request)
        }
        dispatch(result, handler)
    }

    private fun dispatch(result: HttpResult, handler: BackendResponseHandler) {
        if (!result.isSuccessful) {
            handler.handleError(result.error)
            return
        }
        val text = result.body?.trim() ?: ""
        when {
            text.startsWith("{") -> handler.handleJsonObject(JSONObject(text))
            text.startsWith("[") -> handler.handleJsonArray(JSONArray(text))
            else -> handler.handleString(text)
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: BackendClient? = null

        /**
         * The backend's address: the setting privonor.server, else the stand-in under the app's
         * server setting, else the production backend.
         */
        @JvmStatic
        val baseUrl: String
            get() = System.getProperty("privonor.server")
                ?: System.getProperty("app.server")?.let { it + "privonor/" }
                ?: "https://prod.sdk.example/"

        /**
         * Stores what init answered. source 1 is a normal answer, 2 the init payload of a 406
         * answer; refused is true when the answer came with an error.
         */
        @JvmStatic
        fun handleInitResponse(client: BackendClient, context: Context, init: InitResponse, source: Int, refused: Boolean, wrapper: String?) {
            val config = client.config
            init.userId?.let { config.put("f", it) }
            init.tosAccepted?.let { config.put("i", it) }
            for (key in init.config.keys()) {
                val value = init.config.get(key)
                config.put("config_$key", if (value is JSONObject || value is JSONArray) value.toString() else value)
            }
            init.telemetryConfig?.let {
                config.put("telemetry_config", it.toString())
                client.telemetryConfigHolder.telemetryConfig = config.storage.getObject("telemetry_config", TelemetryConfig::class.java, false)
            }
            if (wrapper != null) {
                config.put("PRIVONOR_SDK_WRAPPER_NAME", wrapper)
            }
            Logger.log("d", "PrivonorBackend", "Init answer stored (source $source, refused $refused)", null)
        }

        /**
         * Downloads and installs the catalog bundle when init names a newer one than the installed
         * version ("n").
         */
        @JvmStatic
        fun handleBundles(client: BackendClient, context: Context, init: InitResponse) {
            val url = init.bundleUrl ?: return
            val checksum = init.bundleChecksum ?: return
            if (init.bundleVersion <= client.config.get("n", 0)) {
                return
            }
            val dir = File(context.filesDir, "privonor/ow").absolutePath
            client.config.put("ba", true)
            val result = HttpRequestExecutor.downloadFile(HttpRequest(url, "GET", client.buildHeaders(), null), dir, "ow.zip", DownloadContext(client, context))
            if (!result.isSuccessful) {
                client.config.put("ba", false)
                throw BackendException(822, result.error)
            }
            BundleInstaller.installBundle(context, init.bundleVersion, checksum)
        }
    }
}

typealias InitData = InitResponse
