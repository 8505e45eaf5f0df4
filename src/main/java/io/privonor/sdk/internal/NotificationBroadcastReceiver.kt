package io.privonor.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.privonor.core.net.EventOrigin
import io.privonor.core.net.PlaytimeEvent
import io.privonor.core.net.ServiceLocator

/**
 * Handles a tap on an SDK notification: "open_app" opens the app named by "app_id", and the event
 * named by "privonor_user_event" is sent.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ServiceLocator.initialize(context)
        val appId = intent.getStringExtra("app_id")
        if (intent.getStringExtra("privonor_action") == "open_app" && appId != null) {
            context.packageManager.getLaunchIntentForPackage(appId)?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }
        intent.getStringExtra("privonor_user_event")?.let { name ->
            val extras = HashMap<String, Any>()
            appId?.let { extras["AppID"] = it }
            ServiceLocator.eventManager.value.dispatchEvent(context, PlaytimeEvent(name, EventOrigin.USER, extras), null)
        }
    }
}
