/*
 * Supplies the tutorial pager with one full-size image per TutorialPage, each wrapped in its own
 * LinearLayout that the pager adds and removes as the user swipes. Pages are read by index, so
 * list order is swipe order and list size is the page count.
 */
package tutorial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Raw list whose elements must all be TutorialPage instances, because instantiateItem casts
     * each one.
     */
    private final List pages;

    /**
     * Creates an instance of TutorialPagerAdapter.
     * @param context The context.
     * @param pages The pages list.
     */
    public TutorialPagerAdapter(Context context, List pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the very view it added, so the page key
        // is the view itself.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(params);

        // The drawable was loaded once when the TutorialPage was built, so recreating a page
        // reuses it.
        image.setImageDrawable(((TutorialPage)pages.get(position)).getDrawable());

        layout.addView(image);
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity matches because each page key is the wrapper layout returned by
        // instantiateItem.
        return view.equals(object);
    }
}
