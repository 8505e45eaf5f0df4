/*
 * Shows one randomly picked banner image in a fixed-size image view and reports the outcome to a
 * listener. Each constructor runs init, which builds and attaches the image view. load then hides
 * that view, picks a BannerItem and downloads its image on the shared thread pool, with this view
 * as the callback. The download reports back through downloadBitmapImage or
 * downloadBitmapImageFailed, which update the image view and notify the listener in listenerRef,
 * when one was set and has not been collected.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout.deprecated;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import banner.BannerConfig;

import model.BannerItem;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.UUID;

import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.listener.deprecated.RADViewListener;

import listener.ImageDownloadListener;

import response.ImageResult;

import task.ImageDownloadTask;

import ui.util.UiFactory;

/**
 * Default banner view.
 * This class handles showing the downloaded banner image on the screen
 */
public class DefaultBannerView extends RADView implements ImageDownloadListener {

    private ImageView imageView;
    private ImageDownloadTask downloadTask;
    private BannerItem bannerItem;
    /**
     * Held weakly so this view does not keep the listener alive; callbacks are skipped when it is
     * unset or cleared.
     */
    private WeakReference<RADViewListener> listenerRef;

    public DefaultBannerView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void downloadBitmapImage(ImageResult imageResult) {
        // Download successful. Loading the Ad
        if (imageView != null) {
            imageView.setImageBitmap(imageResult.getBitmap());
            imageView.setVisibility(View.VISIBLE);
        }

        if (listenerRef != null && listenerRef.get() != null) {
            // Reached after the bitmap is set and shown, so the impression is reported with the
            // image on screen.
            listenerRef.get().impressionLoad(AdType.OTHERS);
        }
    }

    /**
     * Returns the item picked by the latest load call, or null before load has run.
     */
    public BannerItem getCurrent() {
        return bannerItem;
    }

    public DefaultBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 320 by 50 dp, converted to pixels for the current display density.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                UiFactory.dpToPx(getResources(), 320),
                UiFactory.dpToPx(getResources(), 50)
        );
        imageView = new ImageView(context);
        // 0x00 has zero alpha, so the background stays transparent around an image that FIT_CENTER
        // letterboxes.
        imageView.setBackgroundColor(0x00);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(linearParams);
        addView(imageView);
    }

    @Override
    public void downloadBitmapImageFailed(String failureReason) {
        Log.w("DefaultBannerView", "Image download failed");
        if (listenerRef != null && listenerRef.get() != null) {
            // Reported with a fixed message and code 1001; the failureReason from the task is only
            // logged as a generic warning, not passed on.
            listenerRef.get().adLoadFailed(AdType.OTHERS, "Cannot download default banner", 1001);
        }
    }

    public void load() {
        // Hidden until the new image arrives, so the previous banner does not stay on screen while
        // the next one downloads.
        imageView.setVisibility(INVISIBLE);
        // Pick the Ad
        bannerItem = BannerConfig.pickRandomBanner();

        downloadTask = new ImageDownloadTask(bannerItem.getImageUrl(), UUID.randomUUID().toString(), this);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(WeakReference<RADViewListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

}
