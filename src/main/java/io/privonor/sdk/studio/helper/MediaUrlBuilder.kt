/*
 * Turns a possibly relative media URL into an absolute one that carries device, app, locale and
 * stored settings values as query parameters. Absolute input passes through unchanged, while
 * relative input is resolved against a fixed HTTPS base and then decorated. Stored values come
 * from ServiceLocator.configStore. App, locale, country and screen data come from the application
 * context through DateParser. Any exception while building yields null instead of a URL.
 */
package io.privonor.sdk.studio.helper

import android.net.Uri
import android.os.Build
import io.privonor.core.net.ServiceLocator
import io.privonor.core.net.SettingsStore
import io.privonor.sdk.Playtime
import io.privonor.sdk.internal.DateParser
import java.net.MalformedURLException
import java.net.URI
import java.net.URL

/**
 * Resolves relative media URLs and appends the device and app query parameters.
 */
object MediaUrlBuilder {

    /**
     * Returns null for null input and the input itself when it parses as an absolute URL.
     * Otherwise it returns the decorated, resolved URL, or null on any failure.
     */
    fun normalize(url: String?): String? {
        if (url == null) {
            return null
        }
        // java.net.URL throws MalformedURLException for a string without a protocol, so a relative
        // path falls through to the resolution step below instead of returning early.
        try {
            // If url is absolute, don't try to resolve it.
            if (URL(url).host != null) return url
        } catch (ex: MalformedURLException) {
            // This will happen if url is relative.
        }
        try {
            // Resolution follows java.net.URI rules: "videos/a.mp4" is appended to the base path,
            // while "/a.mp4" replaces the whole base path.
            val resolvedUri = URI("https://prod.studio-media.example/").resolve(url)
            // The same store instance serves every configs.get lookup in the chain below.
            val configs: SettingsStore = ServiceLocator.configStore.value
            // Parameters are appended in this fixed order. AppLocale keeps only the text before
            // the first underscore, so "en_US" gives "en", while Locale gets the full string.
            // display_resolution joins the screen size as x, "X", y, so 1080 and 1920 give
            // "1080X1920".
            return Uri.parse(resolvedUri.toString())
                .buildUpon()
                .appendQueryParameter("Privonor-AppID", ServiceLocator.getAppContext().packageName)
                .appendQueryParameter("Privonor-SDKVersion", Playtime.getVersion().toString())
                .appendQueryParameter("Privonor-SDKSemVersion", Playtime.getVersionName())
                .appendQueryParameter("Privonor-DeviceModelIdentifier", Build.MODEL)
                .appendQueryParameter("Privonor-DeviceModel", Build.MODEL)
                .appendQueryParameter("Privonor-ExternalUserID", configs.get("g", String::class.java, null))
                .appendQueryParameter("Privonor-OSVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("Privonor-OS", "Android")
                .appendQueryParameter(
                    "Privonor-AppLocale",
                    DateParser.getAppLocale(ServiceLocator.getAppContext()).split("_").firstOrNull() ?: ""
                )
                .appendQueryParameter(
                    "Privonor-Locale", DateParser.getAppLocale(
                        ServiceLocator.getAppContext()
                    )
                )
                .appendQueryParameter("Privonor-DeviceName", Build.DEVICE)
                .appendQueryParameter(
                    "Privonor-Deviceid", configs.get("c", String::class.java, null)
                )
                .appendQueryParameter(
                    "Privonor-AppVersion",
                    DateParser.getAppVersionCode(ServiceLocator.getAppContext()).toString()
                )
                .appendQueryParameter(
                    "Privonor-BrowserUserAgent",
                    configs.get("AJDOE_BROWSER_USER_AGENT", String::class.java, null)
                )
                .appendQueryParameter(
                    "Privonor-NetworkCountry",
                    DateParser.getNetworkCountryCode(
                        ServiceLocator.getAppContext()
                    )
                )
                .appendQueryParameter("ua_network", configs.get("ah", String::class.java, null))
                .appendQueryParameter("ua_channel", configs.get("ai", String::class.java, null))
                .appendQueryParameter(
                    "ua_subpublisher_cleartext",
                    configs.get("auspc", String::class.java, null)
                )
                .appendQueryParameter("ua_subpublisher_encrypted", configs.get("auspe", String::class.java, null))
                .appendQueryParameter(
                    "placement",
                    configs.get(
                        "aop",
                        String::class.java, null
                    )
                )
                .appendQueryParameter(
                    "display_resolution",
                    DateParser.getScreenSize(ServiceLocator.getAppContext()).run { "${x}X$y" }
                )
                .appendQueryParameter("Privonor-IntegrationType", "studio")
                .build().toString()
        } catch (ex: Exception) {
            // Any failure, such as a string URI rejects or a context or settings lookup that
            // throws, ends in null, so callers must handle a missing URL.
            return null
        }
    }
}
