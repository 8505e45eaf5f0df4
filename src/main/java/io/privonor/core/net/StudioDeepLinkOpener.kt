/*
 * Opens offerwall web content for studio integrations, either in an external browser or inside
 * PrivonorActivity. Each open method builds a bundle path and a query map, then hands both to
 * openBundleUrl, which picks the route from its openInBrowser flag. Among the open methods here
 * only openChatbot can choose the browser, and a remote setting decides it. The in-app route
 * checks that a bundle is available, starts activity tracking and installs fresh PlaytimeOptions
 * before launching the activity.
 */
package io.privonor.core.net

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.PrivonorActivity
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.studio.PlaytimeCampaign
import java.io.File
import java.util.Locale

class StudioDeepLinkOpener {

    /**
     * The config store is read once at construction, and every open call reads its keys from this
     * same instance.
     */
    private val prefs = ServiceLocator.configStore.value

    @Throws(PlaytimeException::class)
    fun openOfferwall(activity: Activity) {
        val bundleQueryMap = HashMap<String, String>().apply {
            put("use_deep_link", true.toString())
            put("to_my_campaigns", true.toString())
            put("integration-type", "studio")
        }
        openBundleUrl(activity, "offerwall", bundleQueryMap, null, false)
    }

    @Throws(PlaytimeException::class)
    fun openChatbot(activity: Activity, campaign: PlaytimeCampaign?) {
        val remoteConfig = ServiceLocator.remoteConfig.value

        // Each value defaults to an empty string when unset, so the chatbot query always carries
        // these keys, possibly with empty values.
        val userId = prefs.storage.get("f", "")
        val userExternalId = prefs.storage.get("g", "")
        val sdkHash = prefs.storage.get("h", "")
        val gaid = prefs.storage.get("c", "")
        val sessionId = prefs.storage.get("aj", "")
        // Maps the device language to one of the listed codes and falls back to en. For example, a
        // device set to nl sends language=en.
        val locale = Locale.getDefault().language.let { language ->
            when (language) {
                "de" -> "de"
                "en" -> "en"
                "es" -> "es"
                "fr" -> "fr"
                "in" -> "in"
                "it" -> "it"
                "ja" -> "ja"
                "ko" -> "ko"
                "pl" -> "pl"
                "pt" -> "pt"
                "tr" -> "tr"
                else -> "en"
            }
        }

        val bundleQueryMap = HashMap<String, String>().apply {
            put("SDKHash", sdkHash)
            put("language", locale)
            put("userUUID", userId)
            put("user_id", userExternalId)
            put("gaid", gaid)
            put("platform", "android")
            put("session_id", sessionId)
            // app_id is added only when a campaign with a non-null appID is given.
            campaign?.appID?.let { appId ->
                put("app_id", appId)
            }
        }

        // The browser route is taken unless config_EnableInAppWebViewChatbot is true. Unlike the
        // other keys here, this one is read from the remote config store.
        openBundleUrl(
            activity,
            "legal/cb/index.html",
            bundleQueryMap,
            "https://prod.offerwall.example/",
            !remoteConfig.storage.get("config_EnableInAppWebViewChatbot", false)
        )
    }

    @Throws(PlaytimeException::class)
    fun openCampaignDetails(activity: Activity, campaign: PlaytimeCampaign) {
        val bundleQueryMap = HashMap<String, String>().apply {
            put("use_deep_link", true.toString())
            put("integration-type", "studio")
        }

        // A campaign with no installedAt opens the plain details page, and an installed one opens
        // the installed-campaign page. Both paths are keyed by appID.
        if (campaign.installedAt == null) {
            openBundleUrl(activity, "details/campaign/" + campaign.appID, bundleQueryMap, null, false)
        } else {
            openBundleUrl(activity, "details/installed-campaign/" + campaign.appID, bundleQueryMap, null, false)
        }
    }

    @Throws(PlaytimeException::class)
    fun openCampaignById(activity: Activity, token: String, campaignAppId: String) {
        val bundleQueryMap = HashMap<String, String>().apply {
            put("use_deep_link", true.toString())
            // Unlike the other openers, this one passes the caller's token in the query as
            // studio_sdk_token.
            put("studio_sdk_token", token)
            put("integration-type", "studio")
        }

        openBundleUrl(activity, "details/campaign/$campaignAppId", bundleQueryMap, null, false)
    }

    @Throws(PlaytimeException::class)
    fun openBundleUrl(
        activity: Activity,
        bundlePath: String,
        bundleQueryMap: HashMap<String, String>,
        webUrl: String?,
        openInBrowser: Boolean,
    ) {
        // openInBrowser chooses between a full URL for ACTION_VIEW and passing the path and query
        // map to PrivonorActivity as extras.
        when {
            openInBrowser -> {
                val query = StringBuilder()
                var i = 0
                // Joins encoded key=value pairs with &, counting entries to skip the separator
                // after the last one. For example, {a=1, b=x y} gives a=1&b=x%20y, in HashMap
                // iteration order.
                for (key in bundleQueryMap.keys) {
                    query.append(Uri.encode(key) + "=" + Uri.encode(bundleQueryMap[key]))
                    ++i
                    if (i != bundleQueryMap.size) {
                        query.append("&")
                    }
                }

                val queryStr = query.toString()
                // webUrl is prepended as is, so it must end with a slash for the bundle path to
                // join correctly.
                val uri = "$webUrl$bundlePath?$queryStr".toUri()
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }

            else -> {
                // When no activity context is found, the call aborts with CONTEXT_IS_NULL before
                // the bundle checks.
                val activityContext =
                    DateParser.getActivityContext(activity) ?: run {
                        Logger.log("Cannot deeplink because the context is null.")
                        throw PlaytimeException.Errors.CONTEXT_IS_NULL.throwable
                    }

                val bundleAvailable = prefs.storage.get("ba", false)
                val useHostedBundle = prefs.storage.get("config_UseHostedBundle", false)
                val bundlePathLocal: String = activityContext.filesDir.absolutePath + "/privonor/ow"
                val bundleAvailableAsFile = File("$bundlePathLocal/index.html").exists()
                // The in-app path needs at least one of these: index.html under filesDir/privonor/ow,
                // the stored "ba" flag, or the hosted-bundle setting. Otherwise
                // BUNDLE_NOT_AVAILABLE is thrown.
                if (!bundleAvailableAsFile && !bundleAvailable && !useHostedBundle) {
                    Logger.log("Cannot deeplink because the bundle is not available.")
                    throw PlaytimeException.Errors.BUNDLE_NOT_AVAILABLE.throwable
                }

                try {
                    // startAppActivityTracking catches its own exceptions, so tracking problems
                    // never reach the catch below.
                    OfferwallPreloader.startAppActivityTracking(activityContext)
                    val options = PlaytimeOptions()
                    val conf = ServiceLocator
                    // Replaces the shared options on ServiceLocator storage with fresh defaults
                    // before the activity starts.
                    conf.storage.options = options
                    val intent = Intent(activityContext, PrivonorActivity::class.java).apply {
                        putExtra("bundle_path", bundlePath)
                        // The HashMap travels as a Serializable extra.
                        putExtra("bundle_query_map", bundleQueryMap)
                        when {
                            // webview_url is added only when a webUrl is given; in this class that
                            // is only the chatbot's in-app route.
                            webUrl != null -> {
                                putExtra("webview_url", webUrl)
                            }
                        }
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Logger.write("w", "Pokemon", null, e)
                    Logger.log("Could not create deeplink Intent.")
                    throw PlaytimeException(e)
                }
            }
        }
    }
}
