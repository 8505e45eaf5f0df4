/*
 * Shows an in-app notification on an activity with a localized title and message. The
 * notification's color and optional icon come from stored config values.
 */
package io.privonor.core.net

import android.app.Activity
import android.graphics.Color
import android.util.Log
import io.privonor.R
import io.privonor.localization.Localization
import io.privonor.localization.LocalizationKey
import io.privonor.utils.widget.notification.PrivonorNotification
import io.privonor.utils.widget.notification.PrivonorNotificationParam

internal class LoginNotifier(
    private val localization: Localization,
    private val configStateHolder: StorageHolder,
    private val notification: PrivonorNotification,
) {
    fun showLoginNotification(activity: Activity, title: LocalizationKey, message: LocalizationKey) {
        // When no value is stored, the icon defaults to shown.
        val showIcon = configStateHolder.storage.get("config_LoginNotificationShowIcon", true)
        val iconUrl = configStateHolder.storage.get("config_LoginNotificationIconURL")
        val primaryColor = configStateHolder.storage.get("config_bundle_highlightColor")

        // Color.parseColor throws on a malformed string, so both a missing and an unparseable
        // highlight color fall back to the fixed default color.
        val color = try {
            if (primaryColor != null) Color.parseColor(primaryColor) else Color.parseColor("#390754")
        } catch (e: Exception) {
            Log.e("Error parsing color", "", e)
            Color.parseColor("#390754")
        }

        val paramBuilder = PrivonorNotificationParam.Builder()
            .setTitle(localization.localizedStringFor(title))
            .setDescription(localization.localizedStringFor(message))
            .setPrimaryColor(color)

        // The bundled drawable and the configured URL are set together. The URL is passed even
        // when no value is stored for it.
        if (showIcon) {
            paramBuilder.setImageResource(R.drawable.rc_small).setImageURL(iconUrl)
        }

        notification.show(activity, paramBuilder.build())
    }
}
