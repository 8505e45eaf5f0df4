/*
 * Routes every navigation and load error from one session's WebView through the session instead of
 * letting the WebView load pages itself. Both navigation callbacks and both error callbacks funnel
 * into one string-based overload each, so the upgrade and fallback rules live in one place. Plain
 * http links whose host does not permit cleartext traffic are rewritten to https, either up front
 * or after a failed load. A lost render process is logged with a snapshot of the session's
 * counters and action log, then reported, and the session is torn down so the app process
 * survives.
 */
package io.privonor.core.net

import android.net.Uri
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.gms.common.internal.Objects
import io.privonor.sdk.internal.DateParser

/**
 * Holds one session and the WebView it was built for; that instance is compared with the WebView
 * passed to callbacks when the render process dies.
 */
class BrowserWebViewClient(
    val session: WebViewSession,
    val webView: WebView
) : WebViewClient() {

    /**
     * Turns the request form into the string form so both WebView entry points share one set of
     * rules.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        WebViewSession.logEvent(session, "shouldOverrideUrlLoading", view, url)
        try {
            val sessionState = session.state
            // In session state 2 or 3, unless the session allows navigation, returning false lets
            // the WebView load the URL itself instead of handing it to the session.
            if ((sessionState == 2 ||
                sessionState == 3) && !session.allowNavigation) {
                return false
            }

            var finalUrl = url

            val uri = Uri.parse(url)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && "http" == uri.scheme
                && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.host)) {
                finalUrl = uri.buildUpon().scheme("https").toString()
                Logger.log(
                    "d",
                    "TLL2",
                    "Replaced http with https link due to cleartext traffic; now: $finalUrl",
                    null
                )
            }
            // The session opens the URL, and the true returned below keeps the WebView from also
            // loading it.
            session.openUrl(finalUrl)
        } catch (e: Exception) {
            // A failure is only logged; the method still returns true, so the WebView does not
            // load the URL either.
            Logger.log("w", "Pokemon", null, e)
        }
        return true
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Adapts the newer error callback to the older overload below, which holds the handling
        // rules.
        onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        // The HTTP status takes the place of the WebView error code, so a 404 matches none of the
        // scheme or -1 branches below and goes straight to reportError as 404.
        onReceivedError(
            view,
            errorResponse.statusCode,
            errorResponse.reasonPhrase,
            request.url.toString()
        )
    }

    /**
     * Returning true tells the WebView the app has dealt with the lost renderer; returning false,
     * as the catch path does, lets the system end the app process.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        WebViewSession.logEvent(session, "onRenderProcessGone", view, view.url, detail.didCrash(), detail.rendererPriorityAtExit())
        try {
            val builder = EventBuilder("webview")
                .setMessage("WebView crash because render process is gone")
                .putExtra("RendererPriority", detail.rendererPriorityAtExit())
                .putExtra("DidCrash", detail.didCrash())
                .putExtra("WebViewIsNull", session.webViewRef.get() == null)
                .putExtra("WebViewInstancesEqual", Objects.equal(webView, view))
                .putExtra("ChromeVersion", DateParser.getChromeVersion(view.context))
                .putExtra("Component", "TLL")
                .putExtra("Type", ErrorTypeMapper.map(session.state))
                .putExtra("Retries", session.retryCount.get())
                .putExtra("ActionLog", session.actionLog.toString())
                .putExtra("Redirects", session.redirectCount.get())
                .putExtra("Queue", TrackingLinkLoader.executor.queue.toString())
            builder.send()

            val url = view.url
            // Which of the two error codes is reported depends only on whether the renderer
            // crashed or was stopped by the system.
            val error = if (detail.didCrash()) {
                181472784
            } else {
                181472785
            }
            WebViewSession.reportError(session, error, url)
            // The session is cleared, detached and marked inactive only after the error is
            // reported, because reportError is handed the session while it still holds its state.
            session.clearState()
            session.detach()
            session.active = false

            return true
        } catch (e: Exception) {
            Logger.log("w", "Pokemon", null, e)
        }
        return false
    }

    /**
     * Recovers from three kinds of failed loads and reports all others: market links go to the
     * session, intent links go to their browser fallback URL, and blocked cleartext loads are
     * retried over https.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
        WebViewSession.logEvent(session, "onReceivedError", view, failingUrl, description, errorCode)
        try {
            val uri = Uri.parse(failingUrl)
            val scheme = uri.scheme
            // ERROR_UNSUPPORTED_SCHEME is the WebViewClient constant for a scheme the WebView
            // cannot load itself.
            if (errorCode == ERROR_UNSUPPORTED_SCHEME && "market" == scheme) {
                session.openUrl(failingUrl)
                return
            } else if (errorCode == ERROR_UNSUPPORTED_SCHEME && "intent" == scheme) {
                for (key in uri.fragment.split(";".toRegex()).toTypedArray()) {
                    if (key.startsWith("S.browser_fallback_url=")) {
                        shouldOverrideUrlLoading(view, key.substring(23))
                        return
                    }
                }
            } else if (-1 == errorCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && "http" == scheme
                && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.host)) {
                val newLink = uri.buildUpon().scheme("https").toString()
                Logger.log(
                    "d",
                    "TLL2",
                    "Replaced http with https link due to cleartext traffic; now: $newLink",
                    null
                )
                shouldOverrideUrlLoading(view, newLink)
                return
            }

            // Reached for every case above that did not return, including intent links without a
            // fallback entry.
            WebViewSession.reportError(session, errorCode, failingUrl)
        } catch (e: Exception) {
            Logger.log("w", "Pokemon", null, e)
        }
    }
}
