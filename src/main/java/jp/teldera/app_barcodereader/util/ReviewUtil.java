/*
 * Decides whether to prompt for a review and shows either the app's own ReviewDialogFragment or
 * the Google Play in-app review flow. Both show methods do nothing when the Preinstall config
 * value is nonzero. The Play flow first requests a ReviewInfo and launches the review only after
 * that succeeds. The listener then gets onSuccess or onError, followed by onComplete; on the
 * preinstall early exit it gets onComplete alone.
 */
package jp.teldera.app_barcodereader.util;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.ReviewDialogFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * レビューポップアップ
 */
public class ReviewUtil {

    /**
     * レビュー用ポップアップを表示必要判定
     */
    public static boolean checkShowReviewDialog() {
        SettingsV4 settings = SettingsV4.getInstance();
        // Returns true until the reviewpopupDone setting is set; nothing in this class sets it.
        return !settings.getReviewpopupDone();
    }

    /**
     * レビュー用ポップアップを表示
     */
    public static void showOriginalReviewDialog(Activity activity) {

        if (ConfigUtil.getInt("Preinstall", 0) != 0) {
            // システムプリインストール版ならば処理しない。
            return;
        }

        // Callers that are not the app's FragmentActivity get no dialog, because
        // DialogUtil.showDialogFragment takes that type.
        if (activity instanceof FragmentActivity) {
            ReviewDialogFragment d = new ReviewDialogFragment();
            DialogUtil.showDialogFragment((FragmentActivity) activity, d);
        }
    }

    /**
     * Google提供のレビュー用ポップアップを表示.
     *
     * @param activity
     */
    public static void showReviewDialog(final Activity activity, final ReviewUtil.ReviewLintener listener) {
        if (ConfigUtil.getInt("Preinstall", 0) != 0) {
            // システムプリインストール版ならば処理しない。
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // A successful launch means only that the Play flow finished. It does not tell
                    // whether a review was written or the card was even shown.
                    reviewManager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (listener != null) {
                                if (task.isSuccessful()) {
                                    listener.onSuccess();
                                } else {
                                    listener.onError();
                                }
                                listener.onComplete();
                            }
                        }
                    });
                } else {
                    // A failed request skips the launch and reports onError followed by
                    // onComplete.
                    if (listener != null) {
                        listener.onError();
                        listener.onComplete();
                    }
                }
            }
        });
    }

    public interface ReviewLintener {
        void onSuccess();

        void onError();

        void onComplete();
    }
}
