package io.privonor.sdk.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.privonor.core.net.BackendClient
import io.privonor.core.net.CatalogWebViewClient
import io.privonor.core.net.ConfigStorage
import io.privonor.core.net.EventManager
import io.privonor.core.net.HttpRequest
import io.privonor.core.net.HttpRequestExecutor
import io.privonor.core.net.ParamsValidator
import io.privonor.core.net.ServiceLocator
import io.privonor.sdk.Playtime
import io.privonor.sdk.PlaytimeParams
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale

/**
 * The catalog (offer wall) screen: a WebView that shows the catalog bundle. The installed bundle is
 * served from the app's files under the catalog origin; with "config_UseHostedBundle" the backend's
 * hosted copy is shown. The catalog listener hears the screen close.
 */
class PrivonorActivity : Activity() {
    lateinit var storage: ConfigStorage
    lateinit var eventSender: EventManager
    lateinit var params: PlaytimeParams
    var webView: WebView? = null
    var progressView: View? = null
    var loadingView: View? = null

    /**
     * While true (hosted bundle) the backend requests of the page are sent by the SDK, with its
     * headers.
     */
    var interceptEnabled = false
    private var suppressCampaignCutoff = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceLocator.initialize(this)
        storage = ServiceLocator.configStore.value
        eventSender = ServiceLocator.eventManager.value
        params = ParamsValidator.loadParams()
        suppressCampaignCutoff = intent.getBooleanExtra("suppress-campaign-cutoff", false)
        interceptEnabled = storage.get("config_UseHostedBundle", false)

        val root = FrameLayout(this)
        webView = WebView(this)
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressView = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).also {
            root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        loadingView = ProgressBar(this).also {
            root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }
        setContentView(root)
        resetState()
        webView?.visibility = View.INVISIBLE
        progressView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        reattach()
    }

    /**
     * Sets up the current WebView and loads the catalog into it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun reattach() {
        val view = webView ?: return
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = CatalogWebViewClient(this, applicationContext)
        view.loadUrl(catalogUrl())
    }

    /**
     * The catalog's address with the user's ids, locale and params as query.
     */
    fun catalogUrl(): String {
        val base = if (interceptEnabled) BackendClient.baseUrl + "ow/index.html" else CATALOG_ORIGIN + "index.html"
        val builder = Uri.parse(base).buildUpon()
            .appendQueryParameter("SDKHash", storage.get("h", ""))
            .appendQueryParameter("UserID", storage.get("f", ""))
            .appendQueryParameter("DeviceID", storage.get("c", ""))
            .appendQueryParameter("SessionID", storage.get("aj", ""))
            .appendQueryParameter("Locale", Locale.getDefault().language)
            .appendQueryParameter("SuppressCampaignCutoff", suppressCampaignCutoff.toString())
        for ((key, value) in ParamsValidator.toMap(params) as Map<*, *>) {
            builder.appendQueryParameter(key.toString(), value.toString())
        }
        return builder.build().toString()
    }

    fun evaluateScript(script: String) {
        webView?.evaluateJavascript(script, null)
    }

    /**
     * Shows the WebView alone again, e.g. before an error page replaces the catalog.
     */
    fun resetState() {
        webView?.visibility = View.VISIBLE
        progressView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    fun loadErrorHtml(): String =
        "<html><body style=\"text-align:center;padding-top:40%\"><p>" +
            android.text.Html.escapeHtml(getString(io.privonor.sdk.R.string.privonor_sdk_catalog_error)) +
            "</p></body></html>"

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        Playtime.getCatalogListener()?.onCatalogClosed("offerwall")
    }

    companion object {
        /**
         * The origin the installed bundle is served under; it never goes to the network.
         */
        const val CATALOG_ORIGIN = "https://catalog.privonor.invalid/"

        @JvmField
        val responseHeaders: Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*", "Cache-Control" to "no-cache")

        @JvmStatic
        val emptyResponseStream: InputStream
            get() = ByteArrayInputStream(ByteArray(0))

        @JvmStatic
        fun isCatalogUrl(url: String?): Boolean = url != null && url.startsWith(CATALOG_ORIGIN)

        @JvmStatic
        fun createResponse(mimeType: String?, status: Int, reason: String, headers: Map<String, String>, data: InputStream): WebResourceResponse =
            WebResourceResponse(mimeType, "UTF-8", status, reason, headers, data)

        /**
         * Fetches a request of the hosted catalog with the SDK's headers; other addresses and
         * failures are left to the WebView.
         */
        @JvmStatic
        fun buildResponse(url: String?): WebResourceResponse? {
            if (url == null || !url.startsWith(BackendClient.baseUrl)) return null
            val client = ServiceLocator.getBackendClient()
            val result = HttpRequestExecutor.performRequest(HttpRequest(url, "GET", client.buildHeaders(), null))
            if (!result.isSuccessful) return null
            val type = if (url.substringBefore('?').endsWith(".js")) "text/javascript" else java.net.URLConnection.guessContentTypeFromName(url.substringBefore('?'))
            return createResponse(type, result.code, "OK", responseHeaders, ByteArrayInputStream(result.bytes ?: ByteArray(0)))
        }
    }
}
