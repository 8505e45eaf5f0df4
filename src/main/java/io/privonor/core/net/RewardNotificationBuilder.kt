/*
 * Shows a reward to the user as a system notification, or as a toast when DateParser says
 * notifications should not be shown. showRewardNotification first registers the "playtime_default"
 * channel. It then takes the title from a per-language template in the config store, or from a
 * string resource, adds a circular app icon when one is found, and posts the notification keyed by
 * the event label. showRewardNotificationSafely is the guarded entry point, and it catches and
 * logs any exception.
 */
package io.privonor.core.net

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.privonor.sdk.R
import io.privonor.sdk.internal.DateParser
import java.util.Locale

internal object RewardNotificationBuilder {
    @JvmStatic
    fun showRewardNotification(
        context: Context,
        eventRequest: EventRequest
    ) {
        // Creating a channel that already exists only updates its name and description, so calling
        // this before every notification is harmless.
        createNotificationChannel2(context)
        val builder = NotificationCompat.Builder(context, "playtime_default")
        builder.setContentText(eventRequest.extra)
        builder.setTicker(eventRequest.extra)
        // Both branches build the same resource title, with secondId as the amount and firstId as
        // the currency, then look up a per-language override; only the key suffix differs.
        val title: String = if (eventRequest.type == CampaignType.TIME_BASED) {
            val defaultTitle =
                context.resources.getString(
                    R.string.fg_notification_2_title_value_currency,
                    eventRequest.secondId,
                    eventRequest.firstId
                )

            // Languages without a configured title fall back to English
            val prefix = when (val language = Locale.getDefault().language) {
                "de", "en", "es", "fr", "in", "it", "ja", "ko", "pl", "pt", "tr" -> language
                else -> "en"
            }
            // For example, a device set to French reads "fr_playtime_reward_notification", while
            // one set to Dutch ("nl") falls back to "en_playtime_reward_notification".
            val keyName = "${prefix}_playtime_reward_notification"
            val config = ServiceLocator.getConfigStore().get(keyName, "")
            // A missing or empty config value means no override, so the resource title is used.
            if (config.isNotEmpty()) {
                val replacements = mapOf(
                    "reward_amount" to eventRequest.secondId,
                    "currency" to eventRequest.firstId,
                    "app_name" to eventRequest.tag
                )
                // The pattern matches only brace pairs with no braces inside, so in "{a{b}}" only
                // "{b}" matches; each match goes to PlaceholderReplacer along with the map.
                val pattern = Regex("\\{([^{}]*)\\}")
                config.replace(
                    pattern, PlaceholderReplacer(
                        replacements
                    )
                )
            } else {
                defaultTitle
            }
        } else {
            val defaultTitle =
                context.resources.getString(
                    R.string.fg_notification_2_title_value_currency,
                    eventRequest.secondId,
                    eventRequest.firstId
                )
            // Languages without a configured title fall back to English
            val prefix = when (val language = Locale.getDefault().language) {
                "de", "en", "es", "fr", "in", "it", "ja", "ko", "pl", "pt", "tr" -> language
                else -> "en"
            }
            // Every type other than TIME_BASED uses this advance key, not just one type.
            val keyName = "${prefix}_advance_reward_notification"
            val config = ServiceLocator.getConfigStore().get(keyName, "")
            if (config.isNotEmpty()) {
                val replacements = mapOf(
                    "reward_amount" to eventRequest.secondId,
                    "currency" to eventRequest.firstId,
                    "app_name" to eventRequest.tag
                )
                val pattern = Regex("\\{([^{}]*)\\}")
                config.replace(
                    pattern, PlaceholderReplacer(
                        replacements
                    )
                )
            } else {
                defaultTitle
            }

        }
        builder.setContentTitle(title)
        builder.setSmallIcon(R.drawable.privonor_sdk_ic_games)
        // With no icon, only the small icon shows; otherwise the icon is cropped to a circle and
        // turned back into a bitmap for the large icon.
        val appIconBitmap: Bitmap? = AppIconUtils.getAppIcon(context, eventRequest.label)
        if (appIconBitmap != null) {
            val roundedIcon = RoundedBitmapDrawableFactory.create(
                context.resources,
                appIconBitmap
            )
            roundedIcon.isCircular = true
            builder.setLargeIcon(AppIconUtils.drawableToBitmap(roundedIcon))
        }
        // 2 is NotificationCompat.PRIORITY_MAX and applies on devices without channels; on newer
        // devices the channel's importance governs instead.
        builder.setPriority(2)
        // The notification is removed after 5000 ms even if untouched, and auto-cancel also
        // removes it when tapped.
        builder.setTimeoutAfter(5000L)
        builder.setOngoing(false)
        builder.setAutoCancel(true)
        // Tag and id both come from the label, so a new reward for the same label replaces the
        // earlier notification; the sum may wrap, but it stays stable for a given label.
        val hashCode = eventRequest.label.hashCode()
        (context.getSystemService("notification") as NotificationManager).notify(
            eventRequest.label,
            hashCode + 84751,
            builder.build()
        )
    }

    @JvmStatic
    fun showRewardNotificationSafely(
        context: Context,
        viewRewardNotification: EventRequest
    ) {
        try {
            // Picks the notification when notifications should be shown and the toast otherwise.
            if (DateParser.shouldShowNotification(context)) {
                showRewardNotification(context, viewRewardNotification)
            } else {
                RewardToaster.showRewardToast(context, viewRewardNotification)
            }
        } catch (e: Exception) {
            Logger.log(
                "w",
                "NotificationHelper",
                "Exception while displaying reward toast",
                e
            )
        }
    }

    @JvmStatic
    fun createNotificationChannel2(context: Context) {
        val name: CharSequence =
            context.getString(R.string.privonor_sdk_channel_default_name)
        val description =
            context.getString(R.string.privonor_sdk_channel_default_description)
        // IMPORTANCE_HIGH allows sound and heads-up display; once the channel exists, later calls
        // cannot change its importance, and only the user can.
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        val channel =
            NotificationChannel("playtime_default", name, importance)
        channel.description = description
        val notificationManager: NotificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
