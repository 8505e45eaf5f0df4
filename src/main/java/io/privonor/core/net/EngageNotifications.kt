/*
 * Posts or removes one engagement notification per installed partner app, based on a remote config
 * switch and on recorded play time. showEngageNotifications reads the partner apps from the
 * repository. For each app it either builds a notification whose tap goes to
 * NotificationBroadcastReceiver or cancels one it may have posted earlier. Posting and cancelling
 * both address the notification by package name as tag and a hash-derived id, so both places must
 * compute the id the same way.
 */
package io.privonor.core.net

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.privonor.sdk.R
import io.privonor.sdk.internal.NotificationBroadcastReceiver
import java.util.concurrent.atomic.AtomicBoolean

object EngageNotifications {
    /**
     * Guards showEngageNotifications so the check runs once. The first call with a non-null
     * context sets it, and nothing here clears it.
     */
    @JvmField
    val engageCheckStarted: AtomicBoolean = AtomicBoolean()

    @JvmField
    val logTag: String = "z3"

    @JvmStatic
    fun showEngageNotifications(context: Context?) {
        // A null context returns before getAndSet, so it does not use up the single run.
        if (context == null || engageCheckStarted.getAndSet(true)) {
            return
        }
        var installedApps = RepositoryProvider.getRepository(context).getInstalledPartnerApps().values
        // When the switch is off or absent (default false), every partner app's notification is
        // cancelled and nothing is posted.
        if (!ServiceLocator.configStore.value.get("config_EnableEngageNotification", false)) {
            for (app in installedApps) {
                cancelNotification(context, app.packageName)
            }
            return
        }

        for (app in installedApps) {
            // Rewards apps only have their notification cancelled; a null name is logged as a
            // warning first.
            if (app.isRewards) {
                if (app.name == null) {
                    Logger.log("w", logTag, "Partner App name is null. This is used in user notification.", Exception("Partner App name is null"))
                }
                cancelNotification(context, app.packageName)
            } else {
                if (app.isEngagement) {
                    val packageName = app.packageName
                    val logs= RepositoryProvider.getRepository(context).getUnsentActivityLogs(packageName)
                    // Play time is the sum of stop minus start over the unsent logs. For example,
                    // logs (10, 40) and (50, 60) give 40. Zero or less means no play has been
                    // recorded, so the notification is built.
                    val timePlayedSinceViewOrClick = logs.sumOf { it.stop - it.start }
                    if (timePlayedSinceViewOrClick <= 0) {
                        try {
                            val packageName = app.packageName
                            val reward: String? = ServiceLocator.configStore.value.get("config_Currency", String::class.java, "rewards")
                            val partnerAppName = app.name
                            val title = context.resources.getString(R.string.privonor_sdk_engagement_notification_title, reward)
                            val text = context.resources.getString(R.string.privonor_sdk_engagement_notification_text, partnerAppName)
                            val appIcon = AppIconUtils.getAppIcon(context, packageName)
                            RewardNotificationBuilder.createNotificationChannel2(context)
                            val builder = NotificationCompat.Builder(context, "playtime_default")
                            builder.setContentTitle(title)
                            builder.setContentText(text)
                            builder.setTicker(text)
                            builder.setSmallIcon(R.drawable.privonor_sdk_ic_games)
                            val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, appIcon)
                            roundedBitmapDrawable.setCircular(true)
                            val iconToUse = AppIconUtils.drawableToBitmap(roundedBitmapDrawable)
                            builder.setLargeIcon(iconToUse)
                            // 2 is NotificationCompat.PRIORITY_MAX.
                            builder.setPriority(2)
                            builder.setOngoing(true)
                            builder.setAutoCancel(true)
                            val intent = Intent(context, NotificationBroadcastReceiver::class.java).apply {
                                putExtra("privonor_action", "open_app")
                                putExtra("app_id", packageName)
                                putExtra("privonor_user_event", "app_engage_clicked")
                            }
                            // The request code is the package hash, so each partner app gets its
                            // own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an
                            // earlier one for the same app.
                            val pendingIntent = PendingIntent.getBroadcast(context, packageName.hashCode(), intent, getPendingIntentFlags())
                            builder.setContentIntent(pendingIntent)
                            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                            if (notificationManager != null) {
                                // Notification ids are offset from the package name hash
                                val notificationId = 4367 + packageName.hashCode()
                                // cancelNotification must use the same tag and id pair. For
                                // example, a hash of 100 gives id 4467 under tag packageName. Int
                                // overflow wraps the same way in both places.
                                notificationManager.notify(packageName, notificationId, builder.build())
                            }
                            val map = HashMap<String, String>()
                            map.put("AppID", packageName)
                            val event = PrivonorUserEvent("app_engage_created", EventOrigin.SYSTEM, HashMap(), map, null)
                            ServiceLocator.eventManager.value.dispatchEvent(context, event, null)
                        } catch (e: Exception) {
                            Logger.log("w", "Pokemon", null, e)
                        }
                    }
                }
                // Second check on the same app: non-engagement apps and engagement apps with
                // recorded play time lose their notification. An engagement app with no play time
                // keeps the one just posted.
                if (!app.isEngagement) {
                    cancelNotification(context, app.packageName)
                } else {
                    val packageName = app.packageName
                    val logs = RepositoryProvider.getRepository(context).getUnsentActivityLogs(packageName)
                    val timePlayedSinceViewOrClick = logs.sumOf{it.stop - it.start}
                    if (timePlayedSinceViewOrClick <= 0) {
                        continue
                    }
                    cancelNotification(context, app.packageName)
                }
            }
        }
    }

    /**
     * Logs and swallows any exception, so the loops that call this keep going.
     */
    @JvmStatic
    fun cancelNotification(context: Context, packageName: String) {
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(packageName, packageName.hashCode() + 4367)
        } catch (e: Exception) {
            Logger.log("w", "Pokemon", null, e)
        }
    }

    /**
     * From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
     * added there.
     */
    @JvmStatic
    fun getPendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
