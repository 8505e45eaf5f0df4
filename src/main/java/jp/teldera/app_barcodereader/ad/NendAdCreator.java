/*
 * Builds nend banner, native and interstitial ads for the screen-specific creators and hands the
 * views to a NendAdProduct, reporting load results to an optional AdEventListener. Every builder
 * first reads the delete-ad setting and returns at once when it is on, so the product gets no view
 * and the listener is never called. On failure, banner and native loads call product.restart() and
 * then tell the listener. On success they only tell the listener, after a native ad has filled its
 * inflated layout from the ad data. The LayoutInflater is fetched on the first native build and
 * kept in a field for later builds on the same creator instance.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdView;

/**
 * Nend広告を作成するクラス
 */
public abstract class NendAdCreator extends AdCreator {

    // ネイティブ広告作成時のLayoutInflaterをとっておく
    private LayoutInflater inflator;

    /**
     * Nend広告
     */
    protected void createNendBanner(final Context context, final NendAdProduct product, final AdEventListener listener, final int SPOTID, final String APIKEY) {
        // 広告非表示の場合は何もしない
        final boolean deleteAdFlag = SettingsV4.getInstance().getDeleteAdFlag();
        // Users who removed ads get nothing here: no view reaches product and no listener callback
        // fires.
        if (deleteAdFlag) {
            return;
        }

        // SPOTID and APIKEY select the nend slot; the view reaches the screen only through
        // product.setView at the end of this method.
        NendAdView adView = new NendAdView(context, SPOTID, APIKEY);
        adView.setListener(new NendAdListener() {
            @Override
            public void onReceiveAd(NendAdView nendAdView) {
                // Exceptions thrown by the listener are caught and printed, so they never escape
                // into the SDK callback.
                try {
                    if (listener != null) {
                        listener.onReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedToReceiveAd(NendAdView nendAdView) {
                // The nend error is read only to log its message.
                LogUtil.s("onFailedToReceiveAd: " + nendAdView.getNendError().getMessage());
                try {
                    // Hiding the view keeps an empty banner from taking up space. Restart then
                    // asks product to load again before the listener hears of the failure.
                    nendAdView.setVisibility(View.GONE);

                    // nendを再読み込み
                    product.restart();

                    if (listener != null) {
                        listener.onFailedToReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clicks and dismissals need no handling here.
            @Override
            public void onClick(NendAdView nendAdView) {
            }

            @Override
            public void onDismissScreen(NendAdView nendAdView) {
            }
        });

        // The view is handed over before any ad arrives, so the caller can place it while loading
        // is still pending.
        product.setView(adView);
    }

    /**
     * Nendバナー広告(NATIVE)
     */
    protected void createNendNative(final Context context, final NendAdProduct product, final AdEventListener listener, final int SPOTID, final String APIKEY, final int resourceId) {
        // 広告非表示の場合は何もしない
        final boolean deleteAdFlag = SettingsV4.getInstance().getDeleteAdFlag();
        // Same delete-ad check as the banner path: no inflation, no client and no view on product.
        if (deleteAdFlag) {
            return;
        }

        // LayoutInflaterをとっておく
        if (inflator == null) {
            // Fetched once per creator instance. If getSystemService returns null, the block below
            // is skipped and product receives nothing.
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (inflator != null) {
            // Viewを非表示にしておく
            final View view = inflator.inflate(resourceId, null);
            // Inflated with no parent and kept GONE until populateNendAdView fills it, so an empty
            // layout never shows while the first load is pending.
            view.setVisibility(View.GONE);

            // nendのクライアントを設定
            final NendAdNativeClient client = new NendAdNativeClient(context, SPOTID, APIKEY);
            // One callback object serves both the first load and every auto reload, so each new ad
            // repopulates this same view.
            final NendAdNativeClient.Callback callback = new NendAdNativeClient.Callback() {

                @Override
                public void onSuccess(NendAdNative ad) {
                    try {
                        // 広告レイアウトを設定（広告結果をもとにViewのデータを変更）
                        populateNendAdView(view, ad);

                        // もし広告のイベントリスナーオブジェクトが存在ときリスナーのイベント関数を実行
                        if (listener != null) {
                            listener.onReceiveAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(NendAdNativeClient.NendError error) {
                    // Unlike the banner path, this leaves visibility alone. Before the first
                    // success the view is still GONE from inflation.
                    LogUtil.s("onFailure: " + error.getMessage());
                    try {
                        // nendを再読み込み
                        product.restart();

                        if (listener != null) {
                            listener.onFailedToReceiveAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            client.loadAd(callback);
            // 30 * 1000 gives 30000. The same callback is passed so that reloaded ads go through
            // onSuccess and onFailure exactly like the first load.
            client.enableAutoReload(30 * 1000, callback);

            // Product gets the client and callback together with the view, so it holds the client
            // that keeps reloading into this view.
            product.setView(view, client, callback);
        }
    }

    /**
     * 広告レイアウトを設定（広告結果をもとにViewのデータを変更）
     */
    private void populateNendAdView(View view, NendAdNative ad) {

        // The PR label gets the SDK's fixed advertising text and is passed to ad.activate at the
        // end together with the whole view.
        TextView prTextView = (TextView) view.findViewById(R.id.ad_pr);
        prTextView.setText(NendAdNative.AdvertisingExplicitly.AD.getText());

        // The headline prefers the promotion name. A null or empty name, such as "", falls back to
        // getTitleText().
        TextView headlineView = (TextView) view.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            String promotionName = ad.getPromotionName();
            headlineView.setText(promotionName == null || promotionName.length() <= 0 ? ad.getTitleText() : promotionName);
        }

        // The body, action, image and icon views are each filled only when findViewById finds
        // them, so one method serves every nend layout.
        TextView bodyView = (TextView) view.findViewById(R.id.ad_body);
        if (bodyView != null) {
            bodyView.setText(ad.getContentText());
        }

        TextView actionView = (TextView) view.findViewById(R.id.ad_action);
        if (actionView != null) {
            actionView.setText(ad.getActionText());
        }

        // When the layout has an icon view, a missing or failed main image just hides the main
        // view, since the icon shows the logo. With no icon view, the logo goes into the main
        // image slot if it has a URL; otherwise the main view is hidden.
        final ImageView mainImageView = (ImageView) view.findViewById(R.id.ad_image);
        final ImageView iconImageView = (ImageView) view.findViewById(R.id.ad_icon);
        if (mainImageView != null) {
            if (ad.getAdImageUrl() != null) {
                // The download runs through a callback, and the view is made visible below without
                // waiting for it, so the bitmap fills in later.
                ad.downloadAdImage(new NendAdNative.Callback() {

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        mainImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if (iconImageView != null) {
                            mainImageView.setVisibility(View.GONE);
                        } else {
                            if (ad.getLogoImageUrl() != null) {
                                dispayIconImage(mainImageView, ad);
                            } else {
                                mainImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } else {
                if (iconImageView != null) {
                    mainImageView.setVisibility(View.GONE);
                } else {
                    if (ad.getLogoImageUrl() != null) {
                        dispayIconImage(mainImageView, ad);
                    } else {
                        mainImageView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The logo goes to the icon view only when the ad has a logo URL; otherwise the icon keeps
        // what the layout set.
        if (iconImageView != null) {
            if (ad.getLogoImageUrl() != null) {
                dispayIconImage(iconImageView, ad);
            }
        }
        // The view is shown only after all text is set, and then it and its PR label are passed to
        // ad.activate.
        view.setVisibility(View.VISIBLE);
        ad.activate(view, prTextView);

    }

    /**
     * 画像を表示
     */
    private void dispayIconImage(final ImageView adImageView, NendAdNative ad) {
        // A failed logo download hides the target view, whether that is the icon or the main image
        // slot.
        if (ad.getLogoImageUrl() != null) {
            ad.downloadLogoImage(new NendAdNative.Callback() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    adImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(Exception exception) {
                    adImageView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Nendインタースティシャル広告
     */
    protected void createNendInterstitial(final Context context, final NendAdProduct product, final AdEventListener listener, final int SPOTID, final String APIKEY) {
        // 広告非表示の場合は何もしない
        final boolean deleteAdFlag = SettingsV4.getInstance().getDeleteAdFlag();
        if (deleteAdFlag) {
            return;
        }

        // This goes through nend's static interstitial API, so product gets no view. The outcome
        // reaches the caller only through the listener below.
        NendAdInterstitial.loadAd(context, APIKEY, SPOTID);
        NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener() {

            @Override
            public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode nendAdInterstitialStatusCode) {
                // Any status other than SUCCESS is reported to the listener as a failure.
                if (NendAdInterstitial.NendAdInterstitialStatusCode.SUCCESS.equals(nendAdInterstitialStatusCode)) {// ロードに成功
                    if (listener != null) {
                        listener.onReceiveAd();
                    }
                } else {// ロードに失敗
                    if (listener != null) {
                        listener.onFailedToReceiveAd();
                    }
                }
            }
        });
    }

}
