/*
 * Handles the backend reply that lists a user's app usages. Each key of the AppUsages object names
 * a partner app, and the stored record for that app gets the reported usage time before all
 * matched records are written back through the repository. A 404 counts as "no usages" rather than
 * as a failure. Both that case and a normal reply set the "an" flag in the config storage, while
 * any other error goes to the base handler, which throws.
 */
package io.privonor.core.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class AppUsageResponseHandler extends BackendResponseHandler {
    public final Context context;
    public final ConfigStorage settings;

    public AppUsageResponseHandler(Context context, ConfigStorage settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public final void handleError(HttpStatusException error) {
        // Only 404 is absorbed here; every other code reaches the base handler and ends in a
        // thrown BackendException.
        if (error.code == 404) {
            Logger.log("w", "q", "No usages for this user", error);
            settings.put("an", true);
        } else {
            super.handleError(error);
        }
    }

    @Override
    public final void handleJsonObject(JSONObject jsonObject) {
        Logger.log("d", "q", "JSONObject " + jsonObject, null);

        JSONObject appUsages = jsonObject.optJSONObject("AppUsages");

        // A reply without AppUsages returns early and leaves the "an" flag unset.
        if (appUsages == null) {
            return;
        }

        PartnerAppRepository partnerAppRepository = RepositoryProvider.getRepository(context);
        List<AppUsage> requestedApps = new ArrayList<>(appUsages.length());
        Iterator<String> iterator = appUsages.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // optLong gives 0 for a value that is missing or not a number.
            long time = appUsages.optLong(key);
            AppUsage usage = partnerAppRepository.getPartnerApp(key);
            // Keys with no stored partner app are skipped, so only known apps are updated; the
            // flag below is still set when none match.
            if (usage == null) {
                continue;
            }

            usage.usageTime = time;
            requestedApps.add(usage);
        }

        partnerAppRepository.updatePartnerApps(requestedApps);
        settings.put("an", true);
        Logger.log("d", "q", "Requested data for previously installed apps", null);
    }
}
