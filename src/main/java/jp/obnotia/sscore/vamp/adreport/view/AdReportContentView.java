package jp.obnotia.sscore.vamp.adreport.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.List;

import jp.obnotia.sscore.vamp.adreport.SSCoreAdReportContent;
import jp.obnotia.sscore.vamp.adreport.SSCoreAdReportContentTitle;

/**
 * A toolbar over a list of report items. showContent opens a category's items; the back button
 * returns to the list before it.
 */
final class AdReportContentView extends LinearLayout {

    public interface Listener {
        void onContentSelected(SSCoreAdReportContent content);
    }

    private static final class Page {
        final SSCoreAdReportContentTitle title;
        final List<SSCoreAdReportContent> contents;

        Page(SSCoreAdReportContentTitle title, List<SSCoreAdReportContent> contents) {
            this.title = title;
            this.contents = contents;
        }
    }

    public final Listener listener;
    public final Toolbar toolbar;
    public final LinearLayout listView;
    public final ArrayDeque<Page> pages = new ArrayDeque<>();

    public AdReportContentView(
            Context context,
            List<SSCoreAdReportContent> reportContents,
            float screenDensity,
            Listener listener
    ) {
        super(context);
        this.listener = listener;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        toolbar = new Toolbar(context, screenDensity);
        toolbar.backButton.setOnClickListener(v -> back(screenDensity));
        this.addView(toolbar);

        ScrollView scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        this.addView(scrollView);

        showContent(SSCoreAdReportView.Strings.reportTitle, reportContents, screenDensity);
    }

    public final void showContent(
            SSCoreAdReportContentTitle title,
            List<SSCoreAdReportContent> contents,
            float screenDensity
    ) {
        pages.push(new Page(title, contents));
        render(screenDensity);
    }

    private void back(float screenDensity) {
        if (pages.size() > 1) {
            pages.pop();
            render(screenDensity);
        }
    }

    private void render(float screenDensity) {
        Page page = pages.peek();
        toolbar.titleView.setText(page.title.localized());
        toolbar.backButton.setVisibility(pages.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        listView.removeAllViews();
        TextView message = new TextView(getContext());
        int padding = (int) (16 * screenDensity);
        message.setPadding(padding, padding, padding, padding);
        message.setText(SSCoreAdReportView.Strings.reasonMessage.localized());
        listView.addView(message);
        for (SSCoreAdReportContent content : page.contents) {
            listView.addView(new TableCell(getContext(), content, screenDensity, listener::onContentSelected));
        }
    }
}
