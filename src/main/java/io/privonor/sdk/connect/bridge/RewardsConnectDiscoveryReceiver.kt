package io.privonor.sdk.connect.bridge

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.privonor.core.net.ClickState
import io.privonor.core.net.ServiceLocator
import io.privonor.utils.now

/**
 * This [BroadcastReceiver] receives discovery messages from Rewards Connect apps.
 *
 * A Rewards Connect app sends a `io.privonor.sdk.connect.bridge.DISCOVER` broadcast, and this
 * receiver replies in the [getResultExtras] whether there is a recent click
 * for the given package name, together with the click time.
 */
internal class RewardsConnectDiscoveryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored and leaves the result untouched.
        if (intent.action != "io.privonor.sdk.connect.bridge.DISCOVER") return

        val nonce = intent.getStringExtra("NONCE")
        // The nonce goes into the result extras before any early return, so error replies carry it
        // too.
        val sdkExtras = getResultExtras(true).apply { putString("NONCE", nonce) }
        val packageName = intent.getStringExtra("PACKAGE_NAME")

        // No package name means an ERROR extra is set and the result code is left unset.
        if (packageName == null) {
            sdkExtras.putString("ERROR", "NO_PACKAGE_NAME_EXTRA")
            return
        }

        val clickState = ServiceLocator.clickStateProvider()
        val clickInfo = clickState
            .get(packageName)
            ?.takeIf {
                // A click older than CACHE_DURATION is treated as no click.
                now().minus(it.clickTime) <= ClickState.CACHE_DURATION
            }

        // "C" says whether a recent click exists. "CTM" (epoch millis) is only present when it
        // does.
        sdkExtras.putBoolean("C", clickInfo != null)
        clickInfo?.let { sdkExtras.putLong("CTM", clickInfo.clickTime.toMillis()) }

        // RESULT_OK is reached only on the success path.
        setResultCode(Activity.RESULT_OK)
    }
}
