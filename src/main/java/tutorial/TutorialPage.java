package tutorial;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Holds one pager image, loaded once when the page is created.
 */
public class TutorialPage {
    private final Drawable drawable;

    /**
     * Creates an instance of TutorialPage.
     * @param imageResourceId The resource id to use for the image.
     * @param context The context.
     */
    public TutorialPage(int imageResourceId, Context context) {
        // The drawable is loaded right away rather than when the page is shown, so every page's
        // image stays in memory for the page's whole lifetime.
        drawable = ContextCompat.getDrawable(context, imageResourceId);
    }

    /**
     * Returns the drawable.
     * @return The drawable.
     */
    public Drawable getDrawable() {
        return drawable;
    }
}
