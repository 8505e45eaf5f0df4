/*
 * Builds a full-screen overlay where the user picks a reason for reporting an ad, from a tree of
 * report contents. The constructor stacks an AdReportContentView and a bottom-centred CloseButton,
 * then calls listener.onShow last. Tapping a content whose child list is present and non-empty
 * shows those children in the same content view. Tapping a content whose list is absent or empty
 * passes it to onContentSelected. close(), which is handed to the close button, only calls
 * onDismiss, so the overlay does not remove itself.
 */
package jp.obnotia.sscore.vamp.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.obnotia.sscore.vamp.adreport.SSCoreAdReportContent;
import jp.obnotia.sscore.vamp.adreport.SSCoreAdReportContentTitle;
import jp.obnotia.sscore.vamp.type.Optional;

public class SSCoreAdReportView extends FrameLayout {

    public interface Listener {
        void onShow();
        void onDismiss();
        void onContentSelected(SSCoreAdReportContent content);
    }

    /**
     * Shared bilingual title texts, each built from a Japanese and an English string.
     */
    public static class Strings {
        public static final SSCoreAdReportContentTitle reportTitle = new SSCoreAdReportContentTitle(
                new Optional<>("不適切な広告を報告"),
                new Optional<>("Report inappropriate ad")
        );
        public static final SSCoreAdReportContentTitle reasonMessage = new SSCoreAdReportContentTitle(
                new Optional<>("この広告が不適切である理由を選択してください。"),
                new Optional<>("Please select why this ad is inappropriate.")
        );
    }

    // 構成View
    public final AdReportContentView contentView;

    // 親のViewに通知するためのListener
    public final Listener listener;

    public SSCoreAdReportView(
            Context context,
            List<SSCoreAdReportContent> reportContents,
            Listener listener,
            float screenDensity
    ) {
        super(context);

        this.listener = listener;

        this.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );

        // Alpha 200 of 255 leaves the white backdrop partly see-through.
        this.setBackgroundColor(Color.argb(200, 255, 255, 255));
        // Returning true consumes each touch that reaches the backdrop, so it does not pass
        // through to views beneath the overlay.
        this.setOnTouchListener((v, e) -> true);

        // 下位の項目があればそれを表示し、なければ選択を通知する
        AdReportContentView.Listener contentViewListener = content -> {
            // Same test as TableCell.hasDetails: an absent list and an empty list both count as a
            // leaf.
            if (
                    content.contents.isPresent()
                    && !content.contents.get().isEmpty()
            ) {
                // Read through the qualified this because contentView is assigned only further
                // down; the callback runs on a tap, after construction has set it.
                SSCoreAdReportView.this.contentView.showContent(
                        content.title,
                        content.contents.get(),
                        screenDensity
                );
            } else {
                listener.onContentSelected(content);
            }
        };
        AdReportContentView reportContentView =
                new AdReportContentView(
                        context,
                        reportContents,
                        screenDensity,
                        contentViewListener
                );
        this.contentView = reportContentView;
        this.addView(reportContentView);

        // 閉じるボタンを追加
        CloseButton closeButton = new CloseButton(
                context,
                screenDensity,
                this::close
        );
        ViewGroup.MarginLayoutParams closeButtonParams =
                new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
                );
        // Bottom margin of 16 density-independent units in pixels, e.g. 32 px at density 2.0.
        closeButtonParams.setMargins(0, 0, 0, (int) (16 * screenDensity));
        this.addView(closeButton, closeButtonParams);

        // 最後に通知
        listener.onShow();
    }

    // Viewを閉じる
    public final void close() {
        listener.onDismiss();
    }
}
