package io.privonor.utils.widget.notification

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.privonor.R
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.utils.seconds

/**
 * Shows an in-app notification card at the top of an activity; it closes on its close button or
 * after a few seconds.
 */
class PrivonorNotification(private val executorScope: JoExecutorScope, private val imageLoader: PrivonorImageLoader) {

    fun show(activity: Activity, param: PrivonorNotificationParam) {
        executorScope.ui {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@ui
            val host = (0 until content.childCount).map { content.getChildAt(it) }
                .filterIsInstance<PrivonorNotificationHost>().firstOrNull()
                ?: PrivonorNotificationHost(activity).also { content.addView(it) }
            val card = LayoutInflater.from(activity).inflate(R.layout.privonor_notification_layout, host, false)
            card.findViewById<TextView>(R.id.notification_title)?.text = param.title
            card.findViewById<TextView>(R.id.notification_message)?.text = param.description
            param.primaryColor?.let { card.findViewById<TextView>(R.id.notification_title)?.setTextColor(it) }
            val image = card.findViewById<ImageView>(R.id.notification_image)
            param.imageResource?.let { image?.setImageResource(it) }
            param.imageURL?.let { url ->
                imageLoader.loadImage(url, null, null, { bitmap -> executorScope.ui { image?.setImageBitmap(bitmap) } }, {})
            }
            card.z = host.getZIndexCounter()
            var closed = false
            val close = {
                if (!closed) {
                    closed = true
                    host.removeNotification(card)
                }
            }
            card.findViewById<android.view.View>(R.id.notification_close_container)?.setOnClickListener { close() }
            host.addNotification(card)
            executorScope.ui(seconds(5L)) { close() }
        }
    }
}
