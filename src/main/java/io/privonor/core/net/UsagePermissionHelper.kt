/*
 * Sends the user to the system usage-access settings when the app lacks usage-stats access, and
 * arranges to hear about a grant. Before opening settings, it registers an app-ops watcher for the
 * usage-stats op, carrying a pending intent back to the calling activity. It then reports that
 * watching began and removes the watcher on the main looper 30 seconds later. Opening settings
 * falls back through several intents when earlier ones fail. The companion runs a
 * permission-allowed request on the IO executor and logs any failure.
 */
package io.privonor.core.net

import android.app.Activity
import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.privonor.sdk.internal.DateParser

class UsagePermissionHelper {

    @Suppress(
        "CyclomaticComplexMethod", "TooGenericExceptionCaught",
        "ProhibitedExceptionCaught",
    )
    /**
     * Returns without effect when usage access is already granted.
     */
    fun requestUsageAccess(
        activity: Activity,
        usageCallback: UsageCallback?,
    ) {
        val applicationContext = activity.applicationContext
        val hasUsageStatsPermission = DateParser.hasUsageAccess(applicationContext)
        if (!hasUsageStatsPermission) {
            // The event manager is optional: a failure to get it is logged and the flow continues
            // with null. That null skips the watch-started event and is passed to the watcher as
            // well.
            val eventManager = try {
                ServiceLocator.getEventManager()
            } catch (e: Exception) {
                Logger.log(
                    "i",
                    "Playtime",
                    "Unable to get EventManager: " + e.message,
                    null
                )
                null
            }
            val appOps = applicationContext.getSystemService(
                Context.APP_OPS_SERVICE
            ) as AppOpsManager

            // The activity's own intent is changed in place, so the pending intent targets this
            // activity and carries source=usage_screen.
            val intent = activity.intent
            intent.putExtra(
                "source",
                "usage_screen"
            )
            intent.addFlags(335544320)
            // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent with these
            // ones. FLAG_IMMUTABLE stops the receiver from altering it, and newer Android versions
            // require an explicit mutability flag.
            val pendingIntent = PendingIntent.getActivity(
                applicationContext, 0, intent,
                (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            val onOpChangedListener: AppOpsManager.OnOpChangedListener = UsageOpChangedListener(
                this,
                pendingIntent,
                eventManager,
                applicationContext,
                usageCallback,
                appOps
            )

            // The watcher is registered before settings opens so that a grant made there is
            // observed.
            appOps.startWatchingMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationContext.packageName,
                onOpChangedListener
            )

            if (eventManager != null) {
                val event = RuntimeEvent(
                    "usage_permission_callback_watch_started",
                    EventFactory.USER
                )
                eventManager.dispatchEvent(applicationContext, event, null)
            }


            // Unregister the listener 30 seconds after waiting for a permission callback.
            Handler(Looper.getMainLooper())
                .postDelayed(
                    {
                        // Caps the watch at 30 * 1000 ms = 30 s, after which the listener is
                        // removed whether or not a change arrived.
                        appOps.stopWatchingMode(
                            onOpChangedListener
                        )
                    },
                    (30 * 1000).toLong()
                )


            val intent3 = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            // From Android 10 the settings intent can carry a package URI to open this app's own
            // entry; older versions get the general list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent3.setData(Uri.fromParts("package", applicationContext.packageName, null))
            }
            // The fallback order is the package-specific screen, then the plain usage-access
            // screen, then the SubSettings component, then the security settings activity. An
            // exception from the last attempt is not caught and reaches the caller.
            try {
                activity.startActivity(intent3)
            } catch (e1: Throwable) {
                try {
                    activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                    Logger.log(
                        "w",
                        "Playtime",
                        "Usage Permission Redirect Failed With PackageName", e1
                    )
                } catch (e2: Throwable) {
                    val intent4 = Intent()
                    intent4.setComponent(
                        ComponentName(
                            "com.android.settings",
                            "com.android.settings.SubSettings"
                        )
                    )
                    try {
                        activity.startActivity(intent4)
                    } catch (e3: Throwable) {
                        val intent6 = Intent()
                        intent6.setComponent(
                            ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings\$SecuritySettingsActivity"
                            )
                        )
                        activity.startActivity(intent6)
                    }
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun scheduleUsagePermissionRequest(context: Context) {
            ExecutorHolder.runOnIo {
                runPermissionAllowedRequest(context)
            }
        }

        @JvmStatic
        fun runPermissionAllowedRequest(context: Context?) {
            try {
                // Failures are logged at info level and dropped; the null second argument is
                // passed as it is.
                DateParser.startPermissionRequest(context, null)
            } catch (e: Exception) {
                Logger.log(
                    "i",
                    "Playtime",
                    "execPermissionAllowedRequest exception " + e.message,
                    null
                )
            }
        }
    }
}
