package jp.co.valvilio.reward.rewardsdk.ui.missions;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import ui.base.ScreenAwareLayout;

/**
 * Base of the full-screen mission modals: holds the mission and the listener, and puts itself over
 * the activity's content.
 */
public abstract class MissionModalBase extends ScreenAwareLayout implements MissionAd {
    protected MissionAchievementData achievementData;
    protected MissionBannerListener listener;

    public MissionModalBase(Context context, MissionAchievementData achievementData, MissionBannerListener listener) {
        super(context);
        this.achievementData = achievementData;
        this.listener = listener;
    }

    /**
     * Assumes the context is an Activity.
     */
    @Override
    public void show() {
        ((Activity) getContext()).addContentView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener is cleared first, so no click reaches it afterwards.
     */
    @Override
    public void close() {
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
