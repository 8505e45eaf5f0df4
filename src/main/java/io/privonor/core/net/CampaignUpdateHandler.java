package io.privonor.core.net;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies a campaign update to stored partner apps, then always forwards the response to the
 * wrapped callback.
 */
public final class CampaignUpdateHandler extends BackendResponseHandler {

    public final ReloadCallback next;
    public final Context context;
    public final Collection<AppSummary> installs;

    public CampaignUpdateHandler(Context context, ReloadCallback reloadCallback, Collection<AppSummary> installs) {
        this.next = reloadCallback;
        this.context = context;
        this.installs = installs;
    }

    @Override
    public final void handleJsonObject(JSONObject jsonObject) {
        Logger.log("d", "PrivonorBackend", "JSONObject " + jsonObject, null);
        JSONObject apps = jsonObject.optJSONObject("Apps");
        JSONArray rejectedClicksArray = jsonObject.optJSONArray("RejectedClicks");
        // Rejected click UUIDs are gathered first, but they are used only when "Apps" is present.
        Set<String> rejectedClicks = new HashSet<>();
        if (rejectedClicksArray != null) {
            for (int i = 0; i < rejectedClicksArray.length(); ++i) {
                rejectedClicks.add(rejectedClicksArray.optString(i));
            }
        }

        // Nothing is stored or deleted in this case, and the activity logs are kept.
        if (apps == null) {
            // Without campaign information, just pass the response on
            next.handleJsonObject(jsonObject);
            return;
        }

        Map<String, PartnerApp> partnerAppMap = PartnerAppRepository.Companion.getInstance(context).getAllPartnerApps();
        // Mark all partner apps as not active, so that those that are not returned are inactive now.
        for (PartnerApp partnerApp : partnerAppMap.values()) {
            partnerApp.active = false;
        }

        /*
         * Each key of "Apps" is a package name mapped to an object that may hold its "ClickUUID".
         */

        // Set active apps and store their click UUIDs
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String packageName = it.next();
            PartnerApp partnerApp = partnerAppMap.get(packageName);
            if (partnerApp == null) {
                // Ignore apps that are not stored locally
                continue;
            }
            partnerApp.active = true;

            // optString gives "" for a missing "ClickUUID", so an entry without one overwrites any
            // stored UUID.
            JSONObject details = apps.optJSONObject(packageName);
            if (details != null) {
                partnerApp.clickUuid = details.optString("ClickUUID");
            }

            partnerAppMap.put(partnerApp.packageName, partnerApp);
        }

        // Deactivate apps whose click was rejected
        for (PartnerApp app : partnerAppMap.values()) {
            if (app.clickUuid != null && rejectedClicks.contains(app.clickUuid)) {
                // The UUID is cleared so the same rejection does not match this app again.
                app.clickUuid = "";
                app.active = false;
            }
        }

        for (AppSummary appSummary : installs) {
            String packageName = appSummary.packageName;
            if (partnerAppMap.containsKey(packageName)) {
                long installedAt = appSummary.installedAt;
                PartnerApp partnerApp = partnerAppMap.get(packageName);
                if (partnerApp == null) continue;

                // Zero is treated as unknown, so the stored install time is kept.
                if (installedAt != 0) {
                    partnerApp.installedAt = installedAt;
                }
            }
        }
        PartnerAppRepository.Companion.getInstance(context).updatePartnerApps(partnerAppMap.values());

        EngageNotifications.showEngageNotifications(context);

        // Activity logs for these installs are removed only after the partner apps have been
        // saved.
        PartnerAppRepository.Companion.getInstance(context).deleteActivityLogs(installs);

        // Notify wrapped callback
        next.handleJsonObject(jsonObject);
    }
}
