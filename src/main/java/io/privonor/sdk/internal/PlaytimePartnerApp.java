/*
 * Represents one partner-app campaign on top of MissionModalBase, whose constructor receives every
 * value and whose fields back the many plain getters here. The computed parts read shared state:
 * getNextRewardLevel asks the repository from PartnerAppRepository.provider for the app's recorded
 * usage and matches the next level in rewardConfig, while the boosted-event methods measure
 * elapsed time from installDate. The two click entry points validate the context, and for
 * engagement also the process and the campaign list age, then use the isClicking or
 * isShowingDetail flag to reject overlapping calls before delegating to performEngagementClick or
 * the storage's showDetail. Nested Promotion and RewardLevel types hold parsed promotion text and
 * per-level reward data.
 */
package io.privonor.sdk.internal;

import android.content.Context;
import android.widget.FrameLayout;

import io.privonor.core.net.AppUsage;
import io.privonor.core.net.BlankChecker;
import io.privonor.core.net.EventConfigs;
import io.privonor.core.net.ExtraPayload;
import io.privonor.core.net.Logger;
import io.privonor.core.net.PartnerAppRepository;
import io.privonor.core.net.ProcessChecker;
import io.privonor.core.net.RepositoryProvider;
import io.privonor.core.net.RewardLevelRecord;
import io.privonor.core.net.ServiceLocator;
import io.privonor.core.net.StudioSourceType;
import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.PlaytimeParams;
import io.privonor.sdk.custom.AppDetails;
import io.privonor.sdk.custom.CampaignEngagementType;
import io.privonor.sdk.custom.PlaytimeAdvancePlusConfig;
import io.privonor.sdk.custom.PlaytimeAdvancePlusEvent;
import io.privonor.sdk.custom.PlaytimeInAppPurchaseRewardConfig;
import io.privonor.sdk.custom.PlaytimeStreakInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Final, so the click and reward behavior cannot be overridden; every field read here is
 * inherited, since the class declares none of its own.
 */
final public class PlaytimePartnerApp extends MissionModalBase {


    /**
     * Forwards every argument to the base constructor in the same order and keeps no state of its
     * own; rewardConfig is a raw List that getNextRewardLevel later casts to RewardLevel elements.
     */
    public PlaytimePartnerApp(final String campaignUUID, final String packageName, final String name,
                              final String description, final String iconURL, final String landscapeImageURL, final String videoUrl,
                              final Date createdAt, final Date installDate, final Date uninstallDate,
                              final Date expiresAt, final int totalRewardCoins, final List rewardConfig,
                              EventConfigs eventConfigs, final Promotion promotion,
                              final boolean completed, final String campaignType,
                              final String promotionTargetingType, final boolean isInCoinStreakExperiment,
                              final Date offerExpiresAt, final double multiplier, final String appCategory,
                              final String portraitImageURL, final String portraitVideoURL,
                              final int advanceRewardCoins, final int advanceDailyLimit,
                              final int advanceTotalLimit, int advancePlusCoins, int coinStreakMaxCoinAmount,
                              final float score, boolean isInAppPurchaseEnabled,
                              final AppDetails appDetails) {
        super(campaignUUID, packageName, name, description, iconURL,
                landscapeImageURL, videoUrl, createdAt, installDate,
                uninstallDate, expiresAt, totalRewardCoins, rewardConfig, eventConfigs, promotion,
                completed, campaignType, promotionTargetingType, isInCoinStreakExperiment, offerExpiresAt,
                multiplier, appCategory, portraitImageURL, portraitVideoURL, advanceRewardCoins,
                advanceDailyLimit, advanceTotalLimit, advancePlusCoins, coinStreakMaxCoinAmount, score,
                isInAppPurchaseEnabled, appDetails);

    }


    public String getAdvancePlusActionDescription() {
        return advancePlusActionDescription;
    }

    public int getAdvancePlusCoins() {
        return advancePlusCoins;
    }



    public int getAdvanceDailyLimit() {
        return advanceDailyLimit;
    }



    public int getAdvanceTotalLimit() {
        return advanceTotalLimit;
    }



    public String getAppCategory() {
        return appCategory;
    }

    public AppDetails getAppDetails() {
        return appDetails;
    }

    public int getAdvanceRewardCoins() {
        return advanceRewardCoins;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public int getCoinStreakMaxCoinAmount() {
        return coinStreakMaxCoinAmount;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public String getPromotionTargetingType() {
        return promotionTargetingType;
    }

    public String getCampaignUUID() {
        return campaignUUID;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public PlaytimePromoEvent getEvent() {
        return event;
    }


    public Date getExpiresAt() {
        return expiresAt;
    }

    public String getIconURL() {
        return iconURL;
    }

    /**
     * This and the other two eventConfigs-backed getters return null rather than a default when
     * the campaign has no event configs.
     */
    public PlaytimeInAppPurchaseRewardConfig getInAppPurchaseRewardConfig() {
        if (eventConfigs != null) {
            return eventConfigs.inAppPurchaseRewardConfig;
        }
        return null;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public String getLandscapeImageURL() {
        return landscapeImageURL;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public String getName() {
        return name;
    }

    /**
     * Finds the reward level directly after the one the user has reached, using total tracked
     * usage converted to seconds; returns null when there is no reward config or no matching
     * level, or when any exception occurs, including a null context failing on
     * getApplicationContext, which the catch absorbs.
     */
    public RewardLevel getNextRewardLevel(Context context) {
        try {
            context = context.getApplicationContext();
            if (rewardConfig == null || context == null) {
                return null;
            }
            // Stays -1 when no usage record exists, so the loop then looks for level 0; a usage
            // record with no reached level yields 0, so level 1 is returned.
            int currentLevel = -1;
            String packageName = this.packageName;
            if (packageName != null) {
                RepositoryProvider repositoryProvider = PartnerAppRepository.provider;
                AppUsage currentPartnerApp = repositoryProvider.getRepository(context).getPartnerApp(packageName);
                if (currentPartnerApp != null) {
                    // Usage is stored in milliseconds and the lookup takes whole seconds: 125,500
                    // ms becomes 125 s, and if that maps to level 2 the loop returns the entry
                    // with level 3.
                    RewardLevelRecord currentRewardLevel = repositoryProvider.getRepository(context).getRewardLevelForSeconds(packageName, currentPartnerApp.usageTimeMillis / 1000L);
                    currentLevel = currentRewardLevel == null ? 0 : currentRewardLevel.level;
                }
            }

            // Matches on the level number rather than list position, so the list need not be
            // sorted; the first entry with that number wins.
            for (RewardLevel level : (List<RewardLevel>) rewardConfig) {
                if (level.getLevel() == currentLevel + 1) {
                    return level;
                }
            }
        } catch (Exception e) {
            Logger.logException("w", "Pokemon", null, e);
        }
        return null;
    }

    public Date getOfferExpiresAt() {
        return offerExpiresAt;
    }

    public int getOriginalTotalRewardCoins() {
        return originalTotalRewardCoins;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getPortraitImageURL() {
        return portraitImageURL;
    }

    public String getPortraitVideoURL() {
        return portraitVideoURL;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Kept as an alias of getAdvanceRewardCoins for older callers.
     */
    @Deprecated
    public int getPostInstallEventRewardCoins() {
        return this.advanceRewardCoins;
    }

    public List getRewardConfig() {
        return rewardConfig;
    }

    public int getRewardingExpiresAfter() {
        return rewardingExpiresAfter;
    }

    public float getScore() {
        return score;
    }

    public Integer getSecondsToNextLevel() {
        if (eventConfigs != null) {
            return eventConfigs.secondsToNextLevel;
        }
        return null;
    }

    public PlaytimeStreakInfo getStreakInfo() {
        return streakInfo;
    }

    public TimedRewardMultiplierConfig getTimedRewardMultiplierConfig() {
        if (eventConfigs != null) {
            return eventConfigs.timedRewardMultiplierConfig;
        }
        return null;
    }

    public int getTotalRewardCoins() {
        return totalRewardCoins;
    }

    public Date getUninstallDate() {
        return uninstallDate;
    }

    public String getVideoURL() {
        return videoURL;
    }

    /**
     * An event counts as boosted only when both its timed coin amount and its timed duration are
     * positive.
     */
    public boolean isBoostedEvent(PlaytimeAdvancePlusEvent event) {
        return event.getTimedCoins() > 0 && event.getTimedCoinsDuration() > 0;
    }

    /**
     * Non-boosted events report expired, so no boost is shown for them; without an install date
     * the boost window has not started and is treated as still open.
     */
    public boolean isBoostedEventExpired(PlaytimeAdvancePlusEvent event) {
        if (!isBoostedEvent(event)) {
            return true;
        }

        if (this.installDate == null) {
            return false;
        }

        // The window starts at install: with an 86,400,000 ms duration and install 90,000,000 ms
        // ago, elapsed exceeds duration and the event is expired; elapsed exactly equal to the
        // duration still counts as open.
        return System.currentTimeMillis() - installDate.getTime() > event.getTimedCoinsDurationInMillis();
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isInAppPurchaseEnabled() {
        return isInAppPurchaseEnabled;
    }

    public boolean isInCoinStreakExperiment() {
        return isInCoinStreakExperiment;
    }

    public int getCoinsCollected() {
        return coinsCollected;
    }

    public void launchApp(Context context) throws PlaytimeException {
        SdkUtils.launchApp(context, this.packageName);
    }

    public void setPromotionTargetingType(String promotionTargetingType) {
        this.promotionTargetingType = promotionTargetingType;
    }

    public String getAdvancePlusRewardedAction() {
        return advancePlusRewardedAction;
    }

    public PlaytimeAdvancePlusConfig getAdvancePlusConfig() {
        return advancePlusConfig;
    }

    /**
     * Mirrors isBoostedEventExpired: 0 for non-boosted or elapsed events, and the full duration
     * when the app has no install date yet.
     */
    public long timeToExpireBoostedEventInSeconds(PlaytimeAdvancePlusEvent event) {
        if (!isBoostedEvent(event)) {
            return 0;
        }
        if (this.installDate == null) {
            return event.getTimedCoinsDurationInMillis() / 1000;
        }
        // Remaining milliseconds are duration minus time since install: 3,600,000 minus 600,000
        // leaves 3,000,000, returned as 3000 seconds; integer division drops any partial second.
        long eventExpiresDate = (event.getTimedCoinsDurationInMillis() - (System.currentTimeMillis() - this.installDate.getTime()));

        if (eventExpiresDate <= 0) {
            return 0;
        } else {
            return eventExpiresDate / 1000;
        }
    }

    /**
     * Returns -1 both when the lookup throws and when it yields a negative value, so callers have
     * a single result meaning no usable answer.
     */
    public long getRemainingUntilNextReward(Context context) {
        long a;
        try {
            a = SdkUtils.remainingUntilNextReward(context.getApplicationContext(), packageName);
        } catch (Exception e) {
            Logger.logException("w", "Pokemon", null, e);
            return -1;
        }
        // negative values are all reported as -1
        if (a < 0) {
            return -1;
        }
        return a;
    }

    /**
     * Executes an engagement click on this mission.
     * If this mission is already being clicked, the {@code clickListener} will receive an {@code onAlreadyClicking()} call.
     * Make sure to call this method from the main process.
     * @param context Context used to execute the click.
     * @param clickListener Receives different success callbacks as well as errors.
     */
    public void executeEngagementClick(final Context context,
                                       final ClickListener clickListener) {

        // Checks run in a fixed order, context, process, list age, then the in-progress flag, so a
        // call rejected early never sets the flag and never needs to clear it.
        Context applicationContext = SdkUtils.toApplicationContext(context);
        if (applicationContext == null) {
            Exception e = new Exception("Could not execute engagement click for " + this.packageName + " because the context is null.");
            Logger.log(e.getMessage());
            if (clickListener != null) {
                clickListener.onError(e);
            }
            return;
        }

        if (!ProcessChecker.isMainProcess()) {
            Exception e = new Exception("Could not execute engagement click for " + this.packageName + " because API was not called on the main process");
            Logger.log(e.getMessage());
            if (clickListener != null) {
                clickListener.onError(e);
            }
            return;
        }

        // the campaign list counts as stale 20 minutes after its last update
        if (campaignListUpdatedAt + 1200000L < System.currentTimeMillis()) {

            Exception e = new Exception("Could not execute engagement click for " + this.packageName
                    + " because the campaign list is stale.");
            Logger.log(e.getMessage());
            if (clickListener != null) {
                clickListener.onError(e);
            }
            return;
        }

        try {
            // Tests and claims the flag in one call; if it was already set, another click is in
            // progress and this call reports onAlreadyClicking, or only logs when there is no
            // listener.
            if (isClicking.getAndSet(true)) {
                if (clickListener != null) {
                    clickListener.onAlreadyClicking();
                } else {
                    Logger.log("Engagement click for " + this.packageName + " is still being executed.");
                }
                return;
            }

            // With a blank clickUrl nothing is performed and no listener callback fires; the flag
            // is just cleared below. The params carry null UA network and channel.
            if (!BlankChecker.isBlank(this.clickUrl)) {
                performEngagementClick(applicationContext, new PlaytimeParams.Builder().setUaNetwork(null).setUaChannel(null).build(),
                        CampaignEngagementType.Engage.INSTANCE, clickListener);
            }
            // Cleared once performEngagementClick returns, and also in the catch block, so a
            // thrown error does not leave later clicks rejected as already clicking.
            isClicking.set(false);
        } catch (Exception e) {
            Logger.logException("w", "Pokemon", null, e);
            // The listener gets a generic error rather than the original exception, which is only
            // logged.
            Exception e2 = new Exception("An error occurred while executing click for " + this.packageName + " (5).");
            Logger.log(e2.getMessage());
            if (clickListener != null) {
                clickListener.onError(e2);
            }
            isClicking.set(false);
        }
    }

    /**
     * Executes a show campaign detail click on this mission.
     * If the detail is already being shown, the {@code clickListener} will receive an {@code onAlreadyClicking()} call.
     * @param context Context used to show the detail.
     * @param clickListener Receives different success callbacks as well as errors.
     */
    public void executeShowCampaignDetailClick(Context context, final ClickListener clickListener) {
        // Unlike executeEngagementClick, this path has no main-process or stale-list check.
        Context applicationContext = SdkUtils.toApplicationContext(context);
        if (applicationContext == null) {
            Exception e = new Exception("Could not show detail for " + this.packageName + " because the context is null.");
            Logger.log(e.getMessage());
            if (clickListener != null) {
                clickListener.onError(e);
            }
            return;
        }

        if (isShowingDetail.getAndSet(true)) {
            if (clickListener != null) {
                clickListener.onAlreadyClicking();
            } else {
                Logger.log("Showing detail for " + this.packageName + " is still being executed.");
            }
            return;
        }

        // This method clears the flag only on failure; on a successful call it leaves it set, with
        // this campaign and the listener handed to DetailCallback.
        try {
            ServiceLocator.getStorage().showDetail(applicationContext,
                    this, CampaignEngagementType.Engage.INSTANCE, new ExtraPayload(StudioSourceType.ADVANCED), new DetailCallback(this, clickListener));
        } catch (Exception e) {
            // On failure the listener receives a null exception, so onError implementations must
            // accept null here.
            if (clickListener != null) {
                clickListener.onError(null);
            }
            isShowingDetail.set(false);
        }
    }

    @Deprecated
    public void executeClick(Context context, FrameLayout layout, String uaNetwork, String uaChannel, ClickListener clickListener) {
        // Builds PlaytimeParams from the separate UA strings so the old signature routes to the
        // params-based overload.
        executeClick(context, layout, new PlaytimeParams.Builder().setUaNetwork(uaNetwork).setUaChannel(uaChannel).build(), clickListener);
    }

    @Deprecated
    public void executeView(Context context, FrameLayout layout, String uaNetwork, String uaChannel, ViewListener viewListener) {
        PlaytimeParams params = new PlaytimeParams.Builder().setUaNetwork(uaNetwork).setUaChannel(uaChannel).build();
        // Converts to the application context before delegating, as the params-free executeView
        // also does.
        executeView(context.getApplicationContext(), layout, params, viewListener);
    }

    public void executeClick(Context context, FrameLayout layout, ClickListener clickListener) {
        // Passes null UA values through the deprecated overload, ending in params with no network
        // or channel.
        executeClick(context, layout, null, null, clickListener);
    }

    public void executeView(Context context, FrameLayout layout, ViewListener viewListener) {
        executeView(context.getApplicationContext(), layout, new PlaytimeParams.Builder().build(), viewListener);
    }

    /**
     * Callbacks for executeEngagementClick and executeShowCampaignDetailClick: onAlreadyClicking
     * reports an overlapping call, onError a rejected or failed one.
     */
    public interface ClickListener {
        void onFinished();

        void onError(Exception e);

        void onAlreadyClicking();
    }

    public interface ViewListener {
        void onFinished();

        void onError();

        void onAlreadyViewing();
    }

    public static final class Promotion {
        public final String name;
        public final String description;

        /**
         * optString yields an empty string, not null, when the Name or Description key is missing,
         * so both fields are non-null once built; a null promotionObj throws.
         */
        public Promotion(JSONObject promotionObj) {
            name = promotionObj.optString("Name");
            description = promotionObj.optString("Description");
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Immutable per-level record that getNextRewardLevel selects by its level number.
     */
    public static final class RewardLevel implements Comparable<RewardLevel> {
        public final int level;
        public final long seconds;
        public final long value;
        public final long coinsWithoutPromotion;
        public final String type;
        public final Date rewardedAt;

        public RewardLevel(int level, long seconds, long value, long coinsWithoutPromotion, String type, Date rewardedAt) {
            this.level = level;
            this.seconds = seconds;
            this.value = value;
            this.coinsWithoutPromotion = coinsWithoutPromotion;
            this.type = type;
            this.rewardedAt = rewardedAt;
        }

        public long getCoinsWithoutPromotion() {
            return coinsWithoutPromotion;
        }

        public int getLevel() {
            return this.level;
        }

        public Date getRewardedAt() {
            return rewardedAt;
        }

        public long getSeconds() {
            return this.seconds;
        }

        public long getValue() {
            return this.value;
        }

        @Override
        public int compareTo(RewardLevel rc) {
            if (this.level < rc.level) {
                return -1;
            } else return (this.level == rc.level) ? 0 : 1;
        }

    }
}
