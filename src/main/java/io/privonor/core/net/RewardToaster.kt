/*
 * Builds a custom reward toast showing the publisher and partner app icons, the reward amount and
 * the currency, then shows it on the main thread. showRewardToast prepares the view on the calling
 * thread and hands it to postToastToMainLooper, which posts makeAndShowToast. Each stage catches
 * and logs its own exceptions, so any failure just leaves no toast shown.
 */
package io.privonor.core.net

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.privonor.sdk.R
import java.util.Locale

object RewardToaster {

    private const val TOAST_COLOR = "#FFFFFF"

    fun showRewardToast(context: Context, viewRewardNotification: EventRequest) {
        try {
            val partnerBitmap = AppIconUtils.getAppIcon(context, viewRewardNotification.label)
            val publisherBitmap = AppIconUtils.getAppIcon(context, context.packageName)

            // If either app icon cannot be loaded, no toast is shown and nothing is logged.
            if (partnerBitmap == null || publisherBitmap == null) {
                return
            }

            val toastView = LayoutInflater.from(context).inflate(R.layout.privonor_sdk_reward_toast, null)

            // A failed tint, including one caused by a null background, is only logged; the toast
            // is still built, untinted.
            try {
                toastView.background.setColorFilter(Color.parseColor(TOAST_COLOR), PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                SdkLogger.log("w", "Toaster", "Could not parse color $TOAST_COLOR", e)
            }

            // A missing view id makes !! throw, and the outer catch logs it.
            val publisherIcon = toastView.findViewById<ImageView>(R.id.publisher_icon_view)!!
            val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, publisherBitmap)
            roundedBitmapDrawable.setCircular(true)
            publisherIcon.setImageDrawable(roundedBitmapDrawable)

            val partnerIcon = toastView.findViewById<ImageView>(R.id.partner_icon_view)!!
            val partnerRoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, partnerBitmap)
            partnerRoundedBitmapDrawable.setCircular(true)
            partnerIcon.setImageDrawable(partnerRoundedBitmapDrawable)

            val rewardAmountView = toastView.findViewById<TextView>(R.id.reward_amount_view)!!
            // The amount is prefixed with a plus sign, so secondId "50" shows as "+50".
            val text = String.format(Locale.getDefault(), "+%s", viewRewardNotification.secondId)
            rewardAmountView.text = text

            val currencyView = toastView.findViewById<TextView>(R.id.currency_view)!!
            currencyView.text = viewRewardNotification.firstId

            postToastToMainLooper(context, toastView)
        } catch (e: Exception) {
            SdkLogger.log("w", "Pokemon", null, e)
        }
    }

    fun postToastToMainLooper(context: Context, toastView: View) {
        // A Handler on the main looper lets callers on any thread post, while the Toast is created
        // and shown on the main thread.
        val handler = Handler(context.mainLooper)
        handler.post { makeAndShowToast(context, toastView) }
    }

    private fun makeAndShowToast(context: Context, toastView: View) {
        try {
            // This runs later on the main thread, outside the scope of the outer catch, so it
            // needs its own.
            val toast = Toast(context.applicationContext)
            toast.view = toastView
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
            toast.duration = Toast.LENGTH_LONG
            toast.show()
        } catch (e: Exception) {
            SdkLogger.log("w", "Pokemon", null, e)
        }
    }
}
