package app.error;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import jp.co.valvilio.reward.rewardsdk.R;

/**
 * Full-screen overlay with a spinner while a page loads, and a close button at the top right.
 */
public class LoadingView extends FrameLayout {
    public LoadingView(Context context, LoadingListener listener) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageButton close = new ImageButton(context);
        close.setImageResource(R.drawable.rakutenreward_close);
        close.setContentDescription(context.getString(R.string.rakutenreward_browser_close));
        close.setOnClickListener(v -> listener.closeLoading());
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
