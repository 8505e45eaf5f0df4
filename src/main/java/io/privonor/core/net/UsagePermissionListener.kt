/*
 * Watches app-op changes while waiting for the usage-stats permission. Each change sends the
 * stored pending intent and then runs the permission check on the UI executor. The check always
 * dispatches a callback event. When the changed op is usage stats and the permission is now held,
 * it dispatches an accepted event and notifies the status listener. It also schedules the usage
 * permission request, preloads the offerwall and stops watching.
 */
package io.privonor.core.net

import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.Context

import io.privonor.sdk.internal.DateParser

class UsagePermissionListener(
    val host: UsagePermissionHelper,
    val pendingIntent: PendingIntent,
    val usageCallback: EventManager?,
    val context: Context,
    val statusListener: UsagePermissionStatusListener?,
    val appOpsManager: AppOpsManager
) : AppOpsManager.OnOpChangedListener {
    /**
     * Works only from its parameters, and onOpChanged passes in this object's fields.
     */
    fun checkUsagePermission(
        callback: EventManager?,
        context: Context,
        permission: String?,
        listener: UsagePermissionStatusListener?,
        manager: AppOpsManager
    ) {
        callback?.dispatchEvent(
            context,
            Event(
                "usage_permission_callback_called",
                EventOrigin.USER
            )
        )
        if ("android:get_usage_stats" == permission) {
            if (DateParser.hasUsagePermission(context)) {
                callback?.dispatchEvent(context, Event("usage_permission_accepted", EventOrigin.USER))
                listener?.let {
                    // A throwing listener is only logged, so scheduling, preloading and unwatching
                    // still run.
                    try {
                        listener.onPermissionGranted()
                    } catch (ex: Exception) {
                        PrivonorLogger.log("w", "Playtime", "UsagePermissionStatusListener exception " + ex.message, null)
                    }
                }
                UsagePermissionHelper.scheduleUsagePermissionRequest(context)
                OfferwallPreloader.preload(context)
                // Unregisters this listener, so later op changes send no further intents.
                manager.stopWatchingMode(this)
            }
        }
    }

    override fun onOpChanged(op: String, packageName: String) {
        try {
            pendingIntent.send()
        } catch (ex: PendingIntent.CanceledException) {
            PrivonorLogger.log("Playtime", "PendingIntent.CanceledException " + ex.message)
        }
        executorScope.ui {
            checkUsagePermission(usageCallback, context, op, statusListener, appOpsManager)
        }
    }

}
