package jp.co.valvilio.reward.rewardsdk.api.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;

/**
 * Keeps the live reward buttons (weakly) and refreshes them when the SDK state or the user changes.
 */
public class RewardButtonManager {
    public enum LabelState {
        LABEL_STATE_NORMAL
    }

    private static RewardButtonManager instance;
    private final List<WeakReference<RewardButton>> buttons = new ArrayList<>();
    private final LabelState labelState = LabelState.LABEL_STATE_NORMAL;

    public static synchronized RewardButtonManager getInstance() {
        if (instance == null) {
            instance = new RewardButtonManager();
        }
        return instance;
    }

    public synchronized void addButton(RewardButton button) {
        buttons.add(new WeakReference<>(button));
    }

    public LabelState getLabelState() {
        return labelState;
    }

    public void onSDKStateChanged(Status status) {
        for (RewardButton button : live()) {
            button.refreshEnabledState();
        }
    }

    public void onUserUpdated(RakutenRewardUser user) {
        for (RewardButton button : live()) {
            button.refreshBadge();
        }
    }

    public void onUnclaimedAchievement(MissionAchievementData achievement) {
        for (RewardButton button : live()) {
            button.refreshBadge();
        }
    }

    /**
     * The buttons still in memory; the others are dropped from the list.
     */
    private synchronized List<RewardButton> live() {
        List<RewardButton> live = new ArrayList<>();
        for (Iterator<WeakReference<RewardButton>> it = buttons.iterator(); it.hasNext(); ) {
            RewardButton button = it.next().get();
            if (button == null) {
                it.remove();
            } else {
                live.add(button);
            }
        }
        return live;
    }
}
