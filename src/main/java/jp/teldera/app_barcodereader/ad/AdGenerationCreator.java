/*
 * Builds AdGeneration (ADG) banner and native ad views for the product classes in this package,
 * and does nothing when the settings' delete-ad flag is set. A banner either loads straight into
 * an ADG or first asks DTBAdRequest for a header bid. Each bid callback then builds a fresh ADG
 * carrying the bid and hands it to the product, which swaps it into its ad area. A native request
 * sets up an ADG whose parts response is inflated into a layout, filled by populateNativeAdView
 * and given to the product as its native view. Images for native views are fetched on background
 * AsyncTasks and are shown or hidden when those tasks finish.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGMediaView;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.io.InputStream;
import java.net.URL;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class AdGenerationCreator extends AdCreator {

    /**
     * Set on the first native request and reused by later requests and by the native receive
     * callback, so one creator keeps a single inflater.
     */
    protected LayoutInflater inflater;

    /**
     * AdGeneration
     * バナー広告
     *
     * @param listener
     */
    protected void createAdGenerationBanner(final Context context, final AdGenerationProduct product, final AdEventListener listener, final String locationId, final String slotId, final ADG.AdFrameSize size) {

        //広告削除チェック
        final boolean isDeleteAd = SettingsV4.getInstance().getDeleteAdFlag();
        // With ads deleted, no ADG or bid request is made, so the product keeps whatever ADG it
        // already had, which may be none.
        if (isDeleteAd) return;

        // Without a DTB slot the ADG is built but not started here; it starts later through the
        // product's start or resume.
        if (slotId == null) {
            loadAdg(null, context, product, listener, locationId, size);
        } else {
            // Registers the app ID and the MRAID settings before the bid request below is built
            // and loaded.
            AdRegistration.getInstance(AdGenerationProduct.APPID, context);
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

            DTBAdRequest dtbAdRequest = new DTBAdRequest();
            // Both outcomes build a new ADG and start it at once; a failed bid only means the ADG
            // loads without header-bidding parameters.
            DTBAdCallback dtbAdCallback = new DTBAdCallback() {
                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    LogUtil.s("DTBAdCallback#onSuccess");
                    loadAdg(dtbAdResponse, context, product, listener, locationId, size).start();
                }

                @Override
                public void onFailure(AdError adError) {
                    LogUtil.s("DTBAdCallback#onFailure");
                    loadAdg(null, context, product, listener, locationId, size).start();
                }
            };

            // The bid reuses the ADG frame's width and height, so the bid matches the slot it will
            // fill.
            DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), slotId);
            dtbAdRequest.setSizes(dtbAdSize);
            // With auto refresh on, the callback can fire again later; each call builds another
            // ADG, and setAdg swaps it in after destroying the previous one.
            dtbAdRequest.setAutoRefresh(30);

            dtbAdRequest.loadAd(dtbAdCallback);
            // Kept so the product's resume can reload the same request through the same callback.
            product.setLoaer(dtbAdRequest, dtbAdCallback);
        }
    }

    /**
     * Builds and configures one ADG, registers it on the product and returns it unstarted, so the
     * caller decides when it loads; dtbAdResponse may be null.
     */
    private ADG loadAdg(final DTBAdResponse dtbAdResponse, final Context context, final AdGenerationProduct product, final AdEventListener listener, final String locationId, final ADG.AdFrameSize size) {
        final ADG adg = new ADG(context);
        adg.setAdFrameSize(size);
        adg.setLocationId(locationId);
        if (dtbAdResponse != null) {
            adg.addHeaderBiddingParamsWithAmznAdResponse(dtbAdResponse);
        }

        adg.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                LogUtil.s("ADGSDK#onReceiveAd");

                // Listener exceptions are caught and printed, so they never propagate into the SDK
                // callback.
                try {
                    if (listener != null)
                        listener.onReceiveAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                LogUtil.s("ADGSDK#onFailedToReceiveAd: " + errorCode.name());

                try {
                    // Limit, no-connection and no-ad errors are left alone, while any other error
                    // code restarts the same ADG; the listener is told of every failure either
                    // way.
                    switch (errorCode) {
                        case EXCEED_LIMIT:
                            break;
                        case NEED_CONNECTION:
                            break;
                        case NO_AD:
                            break;
                        default:
                            if (adg != null) {
                                adg.start();
                            }
                            break;
                    }

                    if (listener != null)
                        listener.onFailedToReceiveAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // The frame size is in dp and is scaled by screen density into pixel layout params. For
        // example, a 320x50 frame at density 2.0 gives 640x100, and the int cast drops any
        // fraction.
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        adg.setLayoutParams(
                new ViewGroup.LayoutParams(
                        (int) (size.getWidth() * dm.density),
                        (int) (size.getHeight() * dm.density)));

        // Destroys any earlier ADG on the product, replaces it with this one, and shows it at once
        // if the product already has an ad area.
        product.setAdg(adg);
        return adg;
    }

    /**
     * AdGeneration
     * ネイティブ広告
     *
     * @param listener
     * @param locationId
     * @param layoutId
     */
    protected void createAdGenerationNative(final Context context, final AdGenerationProduct product, final AdEventListener listener, String locationId, ADG.AdFrameSize size, final int layoutId) {
        //広告削除チェック
        final boolean isDeleteAd = SettingsV4.getInstance().getDeleteAdFlag();
        if (isDeleteAd) return;

        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // If no inflater service is returned, nothing is built and the product is left unchanged.
        if (inflater != null) {

            final ADG adg = new ADG(context);
            // The native ADG uses the FREE frame resized to the given width and height, not the
            // given size constant itself.
            adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(size.getWidth(), size.getHeight()));
            adg.setLocationId(locationId);
            // With parts response on, the native data arrives in onReceiveAd(Object) and this code
            // draws the view itself; the default information icon is turned off.
            adg.setUsePartsResponse(true);
            adg.setInformationIconViewDefault(false);

            adg.setAdListener(new ADGListener() {

                @Override
                public void onReceiveAd(Object adObject) {
                    try {
                        if (adObject instanceof ADGNativeAd) {
                            final ADGNativeAd nativeAd = (ADGNativeAd) adObject;
                            // Inflated without a parent and kept hidden until populateNativeAdView
                            // has filled it and made it visible.
                            final View view = inflater.inflate(layoutId, null);
                            view.setVisibility(View.GONE);
                            populateNativeAdView(view, nativeAd);
                            // Registers click handling on the whole inflated view.
                            nativeAd.setClickEvent(context, view, null);
                            product.setNativeView(view);
                            adg.setAutomaticallyRemoveOnReload(view);
                        }
                        // The listener is told of success even when the object is not an
                        // ADGNativeAd and no view was built.
                        if (listener != null)
                            listener.onReceiveAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Left empty; this ADG's ads are handled in onReceiveAd(Object) above.
                @Override
                public void onReceiveAd() {

                }

                @Override
                public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                    LogUtil.s("onFailedToReceiveAd: " + errorCode.name());

                    try {
                        // Uses the same retry rule as the banner: only error codes other than
                        // limit, connection and no-ad restart the ADG.
                        switch (errorCode) {
                            case EXCEED_LIMIT:
                                break;
                            case NEED_CONNECTION:
                                break;
                            case NO_AD:
                                break;
                            default:
                                if (adg != null) {
                                    adg.start();
                                }
                                break;
                        }

                        if (listener != null)
                            listener.onFailedToReceiveAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // The ADG is registered but not started; loading begins when the product's start or
            // resume runs.
            product.setAdg(adg);
        }
    }

    /**
     * Related to native
     *
     * @param adView
     * @param nativeAd
     */
    protected void populateNativeAdView(View adView, ADGNativeAd nativeAd) {
        // Each text part is set only when the layout has that view and the ad has that part, so a
        // layout may hold any subset of these IDs, and views left untouched keep their layout
        // text.
        TextView textView = (TextView) adView.findViewById(R.id.ad_headline);
        if (textView != null && nativeAd.getTitle() != null) {
            textView.setText(nativeAd.getTitle().getText());
        }

        textView = (TextView) adView.findViewById(R.id.ad_body);
        if (textView != null && nativeAd.getDesc() != null) {
            textView.setText(nativeAd.getDesc().getValue());
        }

        textView = (TextView) adView.findViewById(R.id.ad_sponsor);
        if (textView != null && nativeAd.getSponsored() != null) {
            textView.setText(nativeAd.getSponsored().getValue());
        }

        textView = (TextView) adView.findViewById(R.id.ad_action);
        if (textView != null && nativeAd.getCtatext() != null) {
            textView.setText(nativeAd.getCtatext().getValue());
        }

        // The media, main-image and icon views are each optional in the layout; which ones show
        // depends on which exist and what the ad supplies.
        final ADGMediaView mediaView = (ADGMediaView) adView.findViewById(R.id.ad_media);
        final ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        final ImageView iconView = (ImageView) adView.findViewById(R.id.ad_icon);

        // Media wins when the layout has a media view and the ad can load media. The image view is
        // then hidden and the icon filled if the ad has one; a layout with no image view hides its
        // icon instead.
        if (mediaView != null && nativeAd.canLoadMedia()) {
            mediaView.setAdgNativeAd(nativeAd);
            mediaView.load();

            if (imageView != null) {
                imageView.setVisibility(View.GONE);
                if (iconView != null && nativeAd.getIconImage() != null) {
                    dispayImage(iconView, nativeAd.getIconImage().getUrl());
                }
            } else if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        } else {
            // Without usable media, the media view is hidden and images take its place.
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
            }

            if (imageView != null) {
                // With no main image, the icon URL fills the image view only when the layout has
                // no separate icon view; otherwise the image view is hidden. For example, a layout
                // with both views and an ad with only an icon shows just the icon.
                if (nativeAd.getMainImage() == null) {
                    if (iconView == null) {
                        if (nativeAd.getIconImage() != null) {
                            dispayImage(imageView, nativeAd.getIconImage().getUrl());
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    dispayImage(imageView, nativeAd.getMainImage().getUrl());
                }
            }

            // The icon view shows the icon, or is hidden when the ad has none.
            if (iconView != null) {
                if (nativeAd.getIconImage() == null) {
                    iconView.setVisibility(View.GONE);
                } else {
                    dispayImage(iconView, nativeAd.getIconImage().getUrl());
                }
            }
        }

        // Made visible only after every part has been set or hidden; images still arrive later
        // from the download tasks.
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * 画像の表示
     *
     * @param imageView
     * @param url
     */
    private void dispayImage(final ImageView imageView, final String url) {
        // Each call starts its own download, and the view's visibility is decided only when that
        // task finishes: visible with the bitmap, or gone when nothing loaded.
        DownloadImageAsync task = new DownloadImageAsync(new DownloadImageAsyncListener() {
            @Override
            public void onPostExecute(Bitmap image) {
                if (image != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(image);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        });
        task.execute(url);
    }

    /**
     * 非同期で画像をダウンロード
     */
    private static class DownloadImageAsync extends AsyncTask<String, Void, Bitmap> {
        /**
         * Receives the result on the UI thread; when it is null, the result is dropped.
         */
        private DownloadImageAsyncListener listener;

        DownloadImageAsync(DownloadImageAsyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Any failure while building the URL, opening the stream or decoding is printed and
            // becomes a null result. A null URL, or data that BitmapFactory cannot decode, also
            // yields null.
            try {
                final String url = params[0];
                if (url != null) {
                    final URL newUrl = new URL(url);
                    // try-with-resources closes the stream whether decoding succeeds or throws.
                    try (final InputStream inputStream = newUrl.openStream()) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // AsyncTask runs this on the main thread, so the listener may touch views directly.
            if (listener != null) {
                listener.onPostExecute(image);
            }
        }
    }

    /**
     * Callback for one download; the bitmap is null when nothing could be loaded.
     */
    private interface DownloadImageAsyncListener {
        public void onPostExecute(Bitmap image);
    }

}
