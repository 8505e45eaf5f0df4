package jp.co.valvilio.reward.rewardsdk.ui.missions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

/**
 * Plain mission banner at the bottom of the screen: a mission-complete note, a claim button and a
 * close button.
 */
public class MissionBannerView extends RelativeLayout implements MissionAd {
    private MissionBannerListener listener;

    public MissionBannerView(Context context, MissionAchievementData achievementData, MissionBannerListener listener) {
        super(context);
        this.listener = listener;

        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.rakutenreward_ad_banner_header, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(header, params);

        header.findViewById(R.id.rakutenreward_ad_banner_claim).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onMissionSelected(achievementData);
            }
        });
        header.findViewById(R.id.rakutenreward_ad_banner_close).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onCloseClicked();
            }
        });
    }

    /**
     * Assumes the context is an Activity.
     */
    @Override
    public void show() {
        ((Activity) getContext()).addContentView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void close() {
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
