/*
 * Drives the catalog WebView hosted by a PrivonorActivity. When a page finishes loading, it
 * reveals the views and signals readiness to page script. Every navigation is handed to an outside
 * app, and catalog URLs are served from a bundle under the app's files directory. Other requests
 * go through the activity's own response builder only while interception is enabled. Main-frame
 * timeouts and connection failures load an error page and raise hasError, which stops
 * onPageFinished from revealing the views; when the renderer dies, the broken WebView is replaced
 * in its parent and the activity is asked to reattach.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import io.privonor.sdk.Playtime
import io.privonor.sdk.internal.PrivonorActivity
import io.privonor.sdk.internal.DateParser
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URI
import java.net.URLConnection

class CatalogWebViewClient(
    val activity: PrivonorActivity,
    val context: Context,
) : WebViewClient() {

    /**
     * Set after the first finished page, so the opened event and the listener callback fire at
     * most once per client instance.
     */
    var catalogOpened = false
    var hasError = false

    override fun onPageFinished(view: WebView, url: String?) {
        // Skips the reveal while the error page loaded by onReceivedError is showing.
        if (hasError) {
            return
        }

        if (!catalogOpened) {
            Logger.info("Catalog opened.")
            activity.storage.put("aho", true)
            // The event is dispatched only when a catalog listener is registered, but
            // catalogOpened is set either way.
            if (Playtime.getCatalogListener() != null) {
                val event =
                    io.privonor.core.net.PlaytimeEvent(
                        "offerwall_show_successful",
                        io.privonor.core.net.EventSource.PUBLISHER,
                    )
                activity.eventSender.dispatchEvent(context, event)
                Playtime.getCatalogListener().onCatalogOpened("offerwall")
            }
            catalogOpened = true
        }

        // The progress and web views are shown and the loading view hidden on each finished page
        // that is not an error page.
        activity.progressView?.visibility = View.VISIBLE
        activity.webView?.visibility = View.VISIBLE
        activity.loadingView?.visibility = View.GONE
        hasError = false

        // Runs after the views are made visible, so page script can see that the host side is
        // ready.
        activity.evaluateScript("window.isPrivonorReady = true;")
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String?,
    ): Boolean {
        // Every URL is passed to an ACTION_VIEW intent and true is returned, so the WebView itself
        // never navigates; a failure to start the intent is swallowed.
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(i)
        } catch (e: Exception) {
            // intent failed
        }
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView,
        url: String?,
    ): WebResourceResponse? {
        // Catalog URLs always get a local bundle response; other URLs return null, letting the
        // WebView fetch them itself, unless interception is on.
        if (PrivonorActivity.isCatalogUrl(url)) {
            return buildLocalIndexResponse(view.context, url)
        } else {
            return if (activity.interceptEnabled) {
                PrivonorActivity.buildResponse(url)
            } else {
                null
            }
        }
    }

    // Serves catalog bundle files from the app's local files directory.
    private fun buildLocalIndexResponse(
        context: Context,
        url: String?,
    ): WebResourceResponse? {
        if (!PrivonorActivity.isCatalogUrl(url)) {
            return null
        }
        // Stays null unless an IOException turns it into a 500 response.
        var response: WebResourceResponse? = null
        try {
            val uri = URI(url)
            val path = uri.path
            val normalizedPath = if (!path.startsWith("/")) "/".plus(path) else path
            val query = uri.query
            val filePath = if (query != null && query.contains("use_deep_link")) "/index.html" else normalizedPath
            val bundleDir = context.filesDir.absolutePath + "/privonor/ow"
            // Both paths are canonicalised so that any .. segments are resolved before the
            // containment check below.
            val baseDir = File(bundleDir).canonicalFile
            val file = File(bundleDir + filePath).canonicalFile
            // A file that resolves outside the bundle directory, or does not exist, gets a 404
            // with an empty body.
            if (!file.path.startsWith(baseDir.path + File.separator) || !file.exists()) {
                return PrivonorActivity.createResponse(
                    "text/plain",
                    404,
                    "Not Found",
                    PrivonorActivity.responseHeaders,
                    PrivonorActivity.emptyResponseStream,
                )
            }
            val guessedType = URLConnection.guessContentTypeFromName(file.name)
            // Names ending in .js are always labelled text/javascript; every other type comes from
            // the name-based guess, which can be null.
            val mimeType = if (file.toString().endsWith(".js")) "text/javascript" else guessedType
            val stream = FileInputStream(file)
            return PrivonorActivity.createResponse(mimeType, 200, "OK", PrivonorActivity.responseHeaders, stream)
        } catch (e: IOException) {
            Logger.error("PrivonorActivity", "handleBundleRequest: io exception.", e)
            response =
                PrivonorActivity.createResponse(
                    "text/plain",
                    500,
                    "Internal Error",
                    PrivonorActivity.responseHeaders,
                    PrivonorActivity.emptyResponseStream,
                )
        } catch (e: Exception) {
            // Non-IO failures, such as a malformed URI, leave the response null, so the WebView
            // handles the request itself.
            Logger.error("PrivonorActivity", "handleBundleRequest: exception.", e)
        }
        return response
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        // Only main-frame timeouts and connection failures are handled; subresource errors and
        // other error codes are ignored.
        if (request.isForMainFrame && (
                error.errorCode == ERROR_TIMEOUT ||
                    error.errorCode == ERROR_CONNECT
            )
        ) {
            activity.resetState()
            hasError = true
            // The error HTML is loaded with no base URL, and the hasError check keeps its finished
            // load from revealing the views.
            view.loadDataWithBaseURL(
                null,
                activity.loadErrorHtml(),
                "text/html",
                "UTF-8",
                null,
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        response: WebResourceResponse,
    ) {
        // State is reset on every HTTP error, for any frame and any host.
        activity.resetState()
        // A 406 response from the SDK API host sets the stored key m to 1, as the log line
        // records.
        if (request.url.toString()
                .startsWith("https://api.sdk-host.example/") &&
            response.statusCode == 406
        ) {
            Logger.log("d", "PrivonorWebView", "Set user to fraud because request in WebView returned 406", null)
            activity.storage.put("m", 1)
        }
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail,
    ): Boolean {
        Logger.log(
            "w",
            "PrivonorActivity",
            "main WebView onRenderProcessGone; rendererPriority: " +
                detail.rendererPriorityAtExit() +
                ", did crash: " +
                detail.didCrash(),
            null,
        )

        // The crash report is sent only when the renderer crashed, not when the system killed it.
        if (detail.didCrash()) {
            EventBuilder("webview")
                .setMessage("WebView crash because render process is gone")
                .putParam("RendererPriority", detail.rendererPriorityAtExit())
                .putParam("DidCrash", detail.didCrash())
                .putParam("SubId1", activity.params.uaNetwork)
                .putParam("SubId2", activity.params.uaChannel)
                .putParam("ua_network", activity.params.uaNetwork)
                .putParam("ua_channel", activity.params.uaChannel)
                .putParam("ua_subpublisher_encrypted", activity.params.uaSubPublisherEncrypted)
                .putParam("ua_subpublisher_cleartext", activity.params.uaSubPublisherCleartext)
                .putParam("placement", activity.params.placement)
                .putParam("WebViewIsNull", activity.webView == null)
                .putParam("ChromeVersion", DateParser.getChromeVersion(activity))
                .send()
        }

        // remove broken webView
        val layoutParams = view.layoutParams
        // The layout params and the parent are captured before removal, so the replacement takes
        // the same place and size.
        val parent = view.parent as ViewGroup
        parent.removeView(view)
        view.destroy()

        // setup new webView
        activity.webView = null
        // The new WebView is inserted at index 0 with the old params, and reattach is then called
        // on the activity.
        activity.webView = WebView(context)
        activity.webView?.layoutParams = layoutParams
        parent.addView(activity.webView, 0)
        parent.requestLayout()
        activity.reattach()

        // Returning true reports the loss as handled, so the system does not kill the app process.
        return true
    }
}
