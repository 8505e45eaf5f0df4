/*
 * Lays out a header bar with a bold, centred title and a BackButton on the left. The title gets a
 * generated id so the button can be placed relative to it; the title text itself is not set here.
 */
package jp.obnotia.sscore.vamp.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class Toolbar extends RelativeLayout {
    public final TextView titleView;
    public final BackButton backButton;

    public Toolbar(Context context, float screenDensity) {
        super(context);

        this.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // 16 units of outer padding scaled to pixels, e.g. 32 px at density 2.0; the title adds 8
        // more units of its own padding.
        int padding = (int) (16 * screenDensity);
        this.setPadding(padding, padding, padding, padding);

        // Titleをセンターに配置
        titleView = new TextView(context);
        titleView.setTextSize(20.0f);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams titleViewParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        titleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(titleViewParams);
        // RelativeLayout rules such as LEFT_OF refer to siblings by id, so without this id the
        // rule below would have no target.
        titleView.setId(View.generateViewId());
        int titleViewPadding = (int) (8 * screenDensity);
        titleView.setPadding(
                titleViewPadding,
                titleViewPadding,
                titleViewPadding,
                titleViewPadding
        );
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.addView(titleView);

        // BackButtonを左に配置
        backButton = new BackButton(context);
        RelativeLayout.LayoutParams closeButtonParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF ends the button before the title, so the two do not overlap when the title is
        // long.
        closeButtonParams.addRule(RelativeLayout.LEFT_OF, titleView.getId());
        backButton.setLayoutParams(closeButtonParams);
        this.addView(backButton);
    }
}
