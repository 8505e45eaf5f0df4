package jp.co.valvilio.reward.rewardsdk.api.config;

import android.content.Context;

import reward.settings.RewardFeatures;

/**
 * Process-wide switches: whether the SDK shows its own UI, whether the server wants client errors
 * reported, and whether mission events are logged as actions.
 */
public class RewardConfiguration {
    private static RewardConfiguration instance;
    private boolean uiEnabled = true;
    private boolean clienterror;
    private boolean missionEventFeatureEnabled = true;

    public static synchronized RewardConfiguration getInstance() {
        if (instance == null) {
            instance = new RewardConfiguration();
        }
        return instance;
    }

    public boolean isUiEnabled() {
        return uiEnabled;
    }

    /**
     * Stores the switch, so it also holds for later sessions, and applies it now.
     */
    public void setUiEnabled(Context context, boolean enabled) {
        RewardFeatures.setUiEnabled(context, enabled);
        syncUiEnabled(enabled);
    }

    public void syncUiEnabled(boolean enabled) {
        uiEnabled = enabled;
    }

    public boolean isClienterror() {
        return clienterror;
    }

    public void setClienterror(boolean clienterror) {
        this.clienterror = clienterror;
    }

    public boolean isMissionEventFeatureEnabled() {
        return missionEventFeatureEnabled;
    }
}
