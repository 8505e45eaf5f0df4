/*
 * Turns a backend response listing campaigns for installed apps into stored partner app records
 * and reward levels. Both "Apps" and "RewardConfigs" must be present, or nothing happens. Each
 * package is merged into its stored record or a new one, and its reward levels are collected, with
 * the highest level recorded. All records and levels are then saved in two batch calls after the
 * loop. Any exception is logged as a warning and ends processing.
 */
package io.privonor.core.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import io.privonor.sdk.internal.DateParser;

public final class InstalledCampaignsHandler extends BackendResponseHandler {

    public final Context context;

    public InstalledCampaignsHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void handleJsonObject(JSONObject jsonObject) {
        final String logTag = "q";

        Logger.log("d", logTag, "JSONObject " + jsonObject, null);
        Set<String> previouslyUnknownPackageNames = new HashSet<>();
        try {
            long start = System.currentTimeMillis();
            JSONObject apps = jsonObject.optJSONObject("Apps");
            JSONObject rewardConfigs = jsonObject.optJSONObject("RewardConfigs");

            if (apps == null || rewardConfigs == null)
                return;

            PartnerAppRepository partnerAppRepository = PartnerAppRepository.Companion.getInstance(context);

            List<PartnerApp> partnerApps = new ArrayList<>();
            List<RewardLevel> rewardLevels = new ArrayList<>();

            for (Iterator<String> packageNameIterator = apps.keys(); packageNameIterator.hasNext(); ) {
                String packageName = packageNameIterator.next();
                JSONObject app = apps.getJSONObject(packageName);

                // Try to get from local storage
                PartnerApp partnerApp = partnerAppRepository.getPartnerApp(packageName);

                // If this is null, it's a previously unknown partner app
                if (partnerApp == null) {
                    partnerApp = new PartnerApp();
                    // Mark as previously unknown partner app
                    previouslyUnknownPackageNames.add(packageName);
                    // Campaign type is taken only for new records, so an existing record keeps its
                    // stored type.
                    partnerApp.campaignType = app.optString("CampaignType");
                }

                partnerApp.packageName = packageName;
                partnerApp.appTitle = app.getString("AppTitle");
                partnerApp.active = true;
                partnerApp.hideEngagementNotification = app.optBoolean("HideEngagementNotification");
                // AppTitle and InstalledAt are read with getString, so a package missing either
                // one throws and the outer catch abandons the whole batch.
                partnerApp.installedAt = DateParser.parseDate(app.getString("InstalledAt")).getTime();

                JSONArray rewardLevelConfigs = rewardConfigs.optJSONArray(packageName);
                // A package with no reward config list is skipped before it reaches partnerApps,
                // so its record is not saved in this call.
                if (rewardLevelConfigs == null) {
                    continue;
                }
                // Starting at -1 means any listed level, including 0, gets recorded. For levels 0,
                // 2 and 1, the loop leaves 2, and that is stored as the last reward level.
                int maxConfiguredLevel = -1;
                for (int j = 0; j < rewardLevelConfigs.length(); j++) {
                    JSONObject rewardLevelConfig = rewardLevelConfigs.optJSONObject(j);
                    RewardLevel rewardLevel = new RewardLevel();
                    rewardLevel.packageName = packageName;
                    rewardLevel.level = rewardLevelConfig.optInt("Level");
                    rewardLevel.seconds = rewardLevelConfig.optLong("Seconds");
                    rewardLevel.coins = rewardLevelConfig.optLong("Coins");
                    rewardLevel.currency = rewardLevelConfig.optString("Currency");

                    if (rewardLevel.level > maxConfiguredLevel) {
                        maxConfiguredLevel = rewardLevel.level;
                    }
                    rewardLevels.add(rewardLevel);
                }

                if (maxConfiguredLevel > -1) {
                    // This is written per package inside the loop. It persists even if a later
                    // package throws and the batch saves below never run.
                    partnerAppRepository.updateLastRewardLevel(packageName, maxConfiguredLevel);
                }

                partnerApps.add(partnerApp);
            }
            partnerAppRepository.updatePartnerApps(partnerApps);
            partnerAppRepository.saveRewardLevels(rewardLevels);

            long duration = System.currentTimeMillis() - start;
            Logger.log("d", logTag, "Created " + partnerApps.size() + " previously installed campaigns with " + rewardLevels.size() + " reward levels in " + duration + "ms", null);
        } catch (Exception e) {
            Logger.log("w", logTag, null, e);
        }
    }
}
