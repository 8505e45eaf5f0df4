package app.error;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.R;

/**
 * Full-screen overlay telling that the page failed, with a reload button in the middle and a close
 * button at the top right.
 */
public class ErrorView extends FrameLayout {
    public ErrorView(Context context, ErrorViewListener listener) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        TextView message = new TextView(context);
        message.setText(R.string.rakutenrewardsdk_webview_error);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageButton retry = new ImageButton(context);
        retry.setImageResource(R.drawable.rakutenreward_reload);
        retry.setContentDescription(context.getString(R.string.rakutenreward_browser_reload));
        retry.setOnClickListener(v -> listener.retryClick());
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        ImageButton close = new ImageButton(context);
        close.setImageResource(R.drawable.rakutenreward_close);
        close.setContentDescription(context.getString(R.string.rakutenreward_browser_close));
        close.setOnClickListener(v -> listener.closeErrorView());
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
