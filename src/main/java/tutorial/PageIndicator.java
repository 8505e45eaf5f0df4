package tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page, the current page's dot dark.
 */
public class PageIndicator extends LinearLayout {
    private final View[] dots;

    /**
     * @param count the number of pages.
     * @param margin the space on each side of a dot, in pixels.
     */
    public PageIndicator(Context context, int count, int margin) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dots = new View[count];
        for (int i = 0; i < count; i++) {
            dots[i] = new View(context);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(margin, margin, margin, margin);
            addView(dots[i], params);
        }
        setCurrent(0);
    }

    public void setCurrent(int page) {
        for (int i = 0; i < dots.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == page ? Color.DKGRAY : Color.LTGRAY);
            dots[i].setBackground(dot);
        }
    }
}
