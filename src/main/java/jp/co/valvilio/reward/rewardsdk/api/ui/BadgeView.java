package jp.co.valvilio.reward.rewardsdk.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.api.status.BadgePosition;
import ui.util.UiFactory;

/**
 * Red count badge over a target view. The target's parent must be a FrameLayout; the badge joins
 * it the first time it is shown.
 */
public class BadgeView extends TextView {
    private final View target;
    private final FrameLayout.LayoutParams params;

    public BadgeView(Context context, View target, int targetSize) {
        super(context);
        this.target = target;
        int size = Math.max(UiFactory.dpToPx(getResources(), 18), targetSize / 3);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
        setMinWidth(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(size / 2f);
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(GONE);
    }

    public void setBadgePosition(BadgePosition position) {
        params.gravity = Gravity.TOP | Gravity.END;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        params.setMargins(0, vertical, horizontal, 0);
    }

    public void show(Animation animation) {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).addView(this, params);
        } else {
            setLayoutParams(params);
        }
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
