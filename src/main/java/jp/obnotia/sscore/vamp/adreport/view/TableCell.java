/*
 * Builds one tappable row of the report list: the localized title, a grey ">" when the content has
 * child contents, and a thin separator underneath. A tap anywhere on the row hands its content to
 * the listener whether or not it has children, so the receiver decides between drilling down and
 * reporting.
 */
package jp.obnotia.sscore.vamp.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obnotia.sscore.vamp.adreport.SSCoreAdReportContent;
import jp.obnotia.sscore.vamp.type.Optional;

final class TableCell
        extends LinearLayout
        implements View.OnClickListener {

    public interface Listener {
        void onContentSelected(SSCoreAdReportContent content);
    }

    public final Listener listener;

    public final SSCoreAdReportContent content;

    public TableCell(
            Context context,
            SSCoreAdReportContent content,
            float screenDensity,
            Listener listener
    ) {
        super(context);

        this.listener = listener;

        this.content = content;

        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.setOrientation(LinearLayout.VERTICAL);

        // Padding in pixels from density-independent units: at density 3.0 this gives 48 px
        // sideways and 24 px vertically, and the vertical value is reused as the separator's
        // margin.
        int paddingHorizontal = (int) (16 * screenDensity);
        int paddingVertical = (int) (8 * screenDensity);
        this.setPadding(
                paddingHorizontal,
                paddingVertical,
                paddingHorizontal,
                paddingVertical
        );
        this.setOnClickListener(this);

        LinearLayout headerView = new LinearLayout(context);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(headerView);

        TextView title = new TextView(getContext());
        title.setTextSize(16.0f);
        title.setText(content.title.localized());
        // Zero width with weight 1 lets the title take all the width the arrow leaves, which keeps
        // the arrow at the right edge.
        title.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
        ));
        headerView.addView(title);

        // The arrow is added only for rows with a present, non-empty child list; leaf rows show
        // the title alone.
        if (hasDetails()) {
            TextView arrow = new TextView(getContext());
            arrow.setTextSize(16.0f);
            arrow.setText(">");
            arrow.setTextColor(Color.LTGRAY);
            arrow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            headerView.addView(arrow);
        }

        View separator = new View(getContext());
        separator.setBackgroundColor(Color.argb(50, 0, 0, 0));
        // Height is a fixed 2 px, not scaled by density; black at alpha 50 of 255 gives a faint
        // line.
        LinearLayout.LayoutParams separatorParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        2
                );
        separatorParams.setMargins(0, paddingVertical, 0, paddingVertical);
        separator.setLayoutParams(separatorParams);
        addView(separator);
    }

    /**
     * getOrThrow raises NotPresentException when the child list is absent, which maps to false,
     * and a present but empty list also gives false.
     */
    public final boolean hasDetails() {
        try {
            return !this.content.contents.getOrThrow().isEmpty();
        } catch (Optional.NotPresentException e) {
            return false;
        }
    }

    @Override
    public final void onClick(View v) {
        this.listener.onContentSelected(this.content);
    }
}
