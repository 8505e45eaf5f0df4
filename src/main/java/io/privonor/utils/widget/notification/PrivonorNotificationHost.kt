/*
 * A vertical, full-size LinearLayout that stacks notification views over an activity, newest
 * first, pushed down below the display cutout. It tracks how many notifications are shown and
 * keeps a z-order counter. The counter rises with each add and returns to 1 once the last
 * notification is removed.
 */
package io.privonor.utils.widget.notification

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

class PrivonorNotificationHost(activity: Activity) : LinearLayout(activity) {

    private var zIndexCounter = 1
    private var notificationCount = 0

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // The top margin is the cutout's safe top inset on API 28 and later. It falls back to 0
        // when insets are not yet available or on older versions.
        val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.decorView.rootView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        } else {
            0
        }
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        orientation = VERTICAL
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        this.layoutParams = layoutParams
        isClickable = false
    }

    fun addNotification(view: View) {
        // Index 0 places the newest notification first in the vertical stack.
        addView(view, 0)
        zIndexCounter++
        notificationCount++
    }

    /**
     * Returned as a Float; after three adds on an empty host it reads 4.0.
     */
    fun getZIndexCounter() = zIndexCounter.toFloat()

    fun removeNotification(view: View) {
        removeView(view)
        notificationCount--
        if (notificationCount == 0) {
            zIndexCounter = 1
        }
    }
}
