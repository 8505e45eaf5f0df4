/*
 * Reads the default WebView user agent into the holder by creating a WebView from the app context.
 * The latch is counted down in finally, so a thread waiting on it is released even when creation
 * fails. In that case userAgent is left unchanged and the stack trace is printed.
 */
package io.privonor.core.net

import android.webkit.WebView
import java.util.concurrent.CountDownLatch

private class UserAgentLoader(
    private val target: UserAgentHolder,
    private val latch: CountDownLatch
) :
    () -> Unit {
    override fun invoke() {
        try {
            val context = ServiceLocator.getAppContext()
            // If the app context is null, !! throws here; the catch handles it and the latch is
            // still released.
            val webView = WebView(context!!)
            target.userAgent = webView.settings.userAgentString
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            latch.countDown()
        }
    }
}
