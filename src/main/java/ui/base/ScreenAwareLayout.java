package ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import ui.util.UiFactory;

/**
 * A LinearLayout that knows the screen it is built for: its size in pixels, orientation and
 * density, read when the view is created.
 */
public class ScreenAwareLayout extends LinearLayout {
    protected int screenWidth;
    protected int screenHeight;

    public ScreenAwareLayout(Context context) {
        super(context);
        readScreen();
    }

    public ScreenAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScreen();
    }

    public ScreenAwareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScreen();
    }

    private void readScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    protected boolean isPortrait() {
        return UiFactory.isPortrait(getContext());
    }

    protected boolean isLowDensity() {
        return getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW;
    }
}
