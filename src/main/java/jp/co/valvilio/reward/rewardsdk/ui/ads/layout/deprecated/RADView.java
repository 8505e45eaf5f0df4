package jp.co.valvilio.reward.rewardsdk.ui.ads.layout.deprecated;

import ui.base.ScreenAwareLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base for the deprecated ad views; being shown here means both enabled and visible.
 */
public class RADView extends ScreenAwareLayout {

    public RADView(Context context) {
        super(context);
    }

    public RADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Show this Ad View
     * @return true if this View should show
     */
    public boolean isShow() {
        // Both conditions must hold; a visible but disabled view counts as not shown.
        return isEnabled() && getVisibility() == View.VISIBLE;
    }

    /**
     * Set Visibility to this Ad View
     * @param show  if true, set the Enabled = true and VISIBLE to the View
     *              if false, set Enabled = false and INVISIBLE to the View
     */
    public void setShow(boolean show) {
        this.setEnabled(show);
        // INVISIBLE rather than GONE, so the hidden view still takes up layout space.
        this.setVisibility(show ? VISIBLE : INVISIBLE);
    }

}
