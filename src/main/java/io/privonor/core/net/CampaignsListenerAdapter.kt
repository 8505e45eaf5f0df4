/*
 * Turns a backend response to a campaigns request into a call on the PlaytimeCampaignListener.
 * BackendResponseHandler picks which handle method runs from the response shape. Only
 * handleJsonObject can deliver campaigns, through onCampaignsReceived. The array, raw string, HTTP
 * error and malformed object cases each report their own error code through
 * onCampaignsReceivedError. On success the campaigns are saved through DateParser.saveCampaigns
 * and their icon URLs are handed to AppIconUtils, both before the listener is called.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.PartnerAppParser
import io.privonor.sdk.internal.PlaytimePartnerApp
import io.privonor.sdk.internal.PlaytimePromoEvent
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class CampaignsListenerAdapter(private val context: Context, private val listener: PlaytimeCampaignListener) :
    BackendResponseHandler() {
    /**
     * Called when the body is a JSON array. Nothing is saved, and the listener gets
     * UNEXPECTED_JSON_ARRAY. The numeric suffix in each failure log message (1, 2, 3, 5) tells the
     * failing path apart.
     */
    override fun handleJsonArray(response: JSONArray) {
        Logger.write("w", "Playtime", "Received JSON array response \"$response\" where a JSON object was expected", null)
        Logger.log("An error occurred while fetching the campaigns (3).")
        listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(ErrorCode.UNEXPECTED_JSON_ARRAY.toCampaignErrorInfo()))
    }

    override fun handleJsonObject(response: JSONObject) {
        Logger.write("i", "Playtime", "Got campaigns: $response", null)
        try {
            // Both keys are required. getJSONArray and getBoolean throw JSONException when
            // Campaigns or VpnUsageDetected is missing or has the wrong type, and the catch below
            // reports that as UNEXPECTED_SERVER_RESPONSE.
            val jCampaigns = response.getJSONArray("Campaigns")
            val vpnUsageFlag = response.getBoolean("VpnUsageDetected")
            // A detected VPN overrides any campaigns in the same response, so nothing is parsed,
            // saved or scheduled.
            if (vpnUsageFlag) {
                listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(ErrorCode.VPN_USAGE_DETECTED.toCampaignErrorInfo()))
                return
            }

            val campaigns: MutableList<PlaytimePartnerApp?> = ArrayList(jCampaigns.length())
            // Keyed by package name, so when two campaigns share a package only the later icon URL
            // is kept. Campaigns with an empty iconURL are left out.
            val icons = HashMap<String, String?>()
            val length = jCampaigns.length()
            for (i in 0 until length) {
                val pa: PlaytimePartnerApp = PartnerAppParser.parse(jCampaigns.getJSONObject(i))
                campaigns.add(pa)
                val iconUrl = pa.iconURL
                val packageName = pa.packageName
                if (iconUrl.isNotEmpty()) {
                    icons.put(packageName!!, iconUrl)
                }
            }

            // Runs only after every element has gone through getJSONObject. A non-object element
            // therefore throws before anything is saved. The raw array is stored, not the parsed
            // list.
            DateParser.saveCampaigns(context, jCampaigns)
            AppIconUtils.scheduleIconStore(context, icons)

            // A missing boost factor defaults to 1.0, which never produces an event.
            val multiplicator = response.optDouble("EventBoostFactor", 1.0)
            val start: Date? =
                DateParser.parseDate(response.optString("EventBoostStartDate", null))
            val end: Date? = DateParser.parseDate(response.optString("EventBoostStopDate", null))
            // A promo event needs a factor strictly above 1.0 and two parsed dates. For example,
            // factor 2.0 with a stop date that parseDate returns as null gives event = null, and
            // the campaigns are still delivered.
            val event = if (multiplicator > 1.0 && start != null && end != null) {
                PlaytimePromoEvent(multiplicator, start, end)
            } else {
                null
            }

            Logger.log("Successfully fetched campaigns.")
            listener.onCampaignsReceived(PlaytimeCampaignResponse(campaigns, event))
        } catch (e: JSONException) {
            Logger.write("w", "Playtime", null, e)
            Logger.log("An error occurred while fetching the campaigns (1).")
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    CampaignErrorInfo(
                        e,
                        formatErrorCode(
                            ErrorCode.UNEXPECTED_SERVER_RESPONSE,
                            "PlaytimeServerException"
                        )
                    )
                )
            )
        }
    }

    /**
     * Called for a raw string body. It is reported as UNEXPECTED_STRING.
     */
    override fun handleString(response: String) {
        Logger.write("w", "Playtime", "Received raw string response \"$response\" where a JSON object was expected", null)
        Logger.log("An error occurred while fetching the campaigns (2).")
        listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(ErrorCode.UNEXPECTED_STRING.toCampaignErrorInfo()))
    }

    /**
     * Only a BackendException raised inside this try is caught. Its statusCode and the exception
     * itself go to HttpErrorMapper, which builds the error passed to the listener.
     */
    override fun handleError(error: HttpStatusException) {
        try {
            super.handleError(error)
            throw NullPointerException()
        } catch (be: BackendException) {
            Logger.log("An error occurred while fetching the campaigns (5).")
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    HttpErrorMapper.mapHttpError(
                        be.statusCode, be
                    )
                )
            )
        }
    }
}
