package io.privonor.sdk.internal

import android.app.AppOpsManager
import android.content.Context
import android.graphics.Point
import android.os.Process
import android.telephony.TelephonyManager
import android.webkit.WebView
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener
import io.privonor.core.net.Logger
import io.privonor.core.net.OfferwallPreloader
import io.privonor.core.net.ServiceLocator
import io.privonor.core.net.WorkScheduler
import androidx.work.ExistingWorkPolicy
import java.io.Closeable
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The SDK's helpers for dates, the device, the context and the usage permission.
 */
object DateParser {

    /**
     * Dates the backend takes ("yyyy-MM-dd"), e.g. a birthday.
     */
    @JvmStatic
    fun parseDate(text: String?): Date? {
        if (text.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /**
     * An instant as ISO-8601 in UTC, e.g. "2024-05-01T12:30:00.000Z".
     */
    @JvmStatic
    fun formatTimestamp(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(millis))

    /**
     * Names match when both are null or equal.
     */
    @JvmStatic
    fun matches(first: String?, second: String?): Boolean = first == second

    /**
     * An instant as the backend takes it (see formatTimestamp).
     */
    @JvmStatic
    fun formatDate(millis: Long): String = formatTimestamp(millis)

    @JvmStatic
    fun isNullOrEmpty(value: Any?): Boolean = value == null || value.toString().isEmpty()

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean = shouldShowNotification(context)

    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0] ?: Locale.getDefault()

    /**
     * The SHA-256 of an app's first signing certificate, or "error_reading".
     */
    @JvmStatic
    fun getAppSignature(packageManager: android.content.pm.PackageManager, packageName: String): String = try {
        val info = packageManager.getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES)
        val signature = info.signingInfo?.apkContentsSigners?.firstOrNull() ?: throw IllegalStateException("unsigned")
        io.privonor.core.net.HashUtils.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()))
    } catch (e: Exception) {
        "error_reading"
    }

    @JvmStatic
    fun getTimezone(): String = TimeZone.getDefault().id

    @JvmStatic
    fun resolveContext(context: Context?): Context? = context?.applicationContext ?: context

    /**
     * Makes the SDK's services find the application context.
     */
    @JvmStatic
    fun prepareContext(context: Context) {
        ServiceLocator.initialize(context)
    }

    @JvmStatic
    fun getDeviceType(context: Context): String? = context.deviceType()

    @JvmStatic
    fun getScreenSize(context: Context): Point? = context.screenSize()

    /**
     * True when an "su" binary lies in one of the usual places.
     */
    @JvmStatic
    fun isRooted(): Boolean = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
        .any { File(it).exists() }

    @JvmStatic
    fun getChromeVersion(context: Context): String? = try {
        WebView.getCurrentWebViewPackage()?.versionName
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getCountry(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = manager?.networkCountryIso
        return if (country.isNullOrEmpty()) "unknown" else country.uppercase(Locale.US)
    }

    @JvmStatic
    fun getFallbackCountry(context: Context): String {
        val country = context.resources.configuration.locales[0]?.country
        return if (country.isNullOrEmpty()) "unknown" else country
    }

    /**
     * Whether the user gave the app the usage access permission.
     */
    @JvmStatic
    fun hasUsagePermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    @JvmStatic
    fun isUsageAllowed(context: Context): Boolean = hasUsagePermission(context)

    @JvmStatic
    fun isUsageTrackingAllowed(context: Context): Boolean = hasUsagePermission(context)

    /**
     * Starts the app activity tracking of an initialised user.
     */
    @JvmStatic
    fun startServices(context: Context) {
        OfferwallPreloader.startAppActivityTracking(context)
    }

    /**
     * Schedules the idle device work after an init: an automatic init keeps work already pending,
     * any other init replaces it.
     */
    @JvmStatic
    fun scheduleAfterInit(context: Context, autoInit: Boolean) {
        WorkScheduler.scheduleIdleDeviceWorker(context, if (autoInit) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.REPLACE)
    }

    @JvmStatic
    fun fetchAppSetId(context: Context, listener: OnSuccessListener<AppSetIdInfo>) {
        try {
            AppSet.getClient(context).appSetIdInfo.addOnSuccessListener(listener)
        } catch (e: Exception) {
            Logger.log("w", "Playtime", "Could not request the app set id", e)
        }
    }

    /**
     * Whether the user lets the app post notifications.
     */
    @JvmStatic
    fun shouldShowNotification(context: Context): Boolean =
        androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // nothing to do
        }
    }
}
