/*
 * Base class for the per-screen AdMob creators: it builds banner, native and interstitial ads into
 * an AdmobMediationProduct and works out adaptive banner sizes from the display. All three
 * builders first check the delete-ad setting and MyApplication.canAdmobRequestAds, and they swap
 * in a test unit id when ConnectConfig.isProductuon() is false. The banner and native callbacks
 * record the load time on the product and call restart on failure; all three forward results to
 * the AdEventListener. A subclass picks a unit id and an AdSize from the sizing helpers, calls one
 * builder and returns the product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import jp.teldera.app_barcodereader.DisplayInfo;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class AdmobMediationCreator extends AdCreator {
    /**
     * When this is true, the pixel height of a loaded banner is passed to the product through
     * updateHeight; a subclass can set it to false to skip that step.
     */
    protected boolean doAdjustBannerSize = true;

    /**
     * These test unit ids replace the caller's id whenever ConnectConfig.isProductuon() returns
     * false, so those builds request only these units from the three builders.
     */
    private static final String UNITID_BANNER_TEST = "ca-app-pub-3940256099942544/9214589741";   //テスト用
    private static final String UNITID_NATIVE_TEST = "ca-app-pub-3940256099942544/2247696110";   //テスト用
    private static final String UNITID_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";   //テスト用

    // Builds an AdMob banner view for the product unless ads are disabled or not allowed
    protected void createAdmobBanner(Context context, AdmobMediationProduct product, final AdEventListener listener,
                                     String unitId, AdSize adSize){
        String unitid = unitId;
        // When the delete-ad setting is on, this empty branch skips everything: no view is set on
        // the product and the listener is never called.
        if(SettingsV4.getInstance().getDeleteAdFlag());
        else if (MyApplication.getMyApplication().canAdmobRequestAds()) {
            if (!ConnectConfig.isProductuon()) {
                unitid = UNITID_BANNER_TEST;
            }

            // The view is only configured here, and no loadAd call is made; loading is left to
            // whatever uses the view it receives through setView.
            AdView adView = new AdView(context);
            adView.setAdUnitId(unitid);
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(){
                    try {
                        product.setLoadTimestamp(System.currentTimeMillis());
                        // getHeightInPixels converts the size's dp height using the device
                        // density; for example, a 50 dp banner on a density-3.0 screen gives 150
                        // px. A result of zero or less is ignored.
                        if (doAdjustBannerSize) {
                            AdSize size = adView.getAdSize();
                            if (size != null) {
                                int height = size.getHeightInPixels(context);
                                if (height > 0) {
                                    product.updateHeight(height);
                                }
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // This sits in its own try block so that an exception from the size update
                    // cannot stop the listener from hearing about the load.
                    try {
                        if (listener != null) {
                            listener.onReceiveAd();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // ad failed to load
                    LogUtil.out("AdListener#onAdFailedToLoad: "+errorCode.getCode()+" "+errorCode.getMessage());
                    // restart on the product runs before the listener call, and both share one try
                    // block, so an exception from restart skips the failure notification.
                    try {
                        product.restart();
                        if (listener != null) {
                            listener.onFailedToReceiveAd();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            product.setView(adView);
        }
    }

    // Builds an AdMob native ad in the given layout (ids ad_headline, ad_body, ad_action, ad_icon,
    // ad_media) under the same checks as the banner; the product loads it on start.
    protected void createAdmobNative(Context context, AdmobMediationProduct product, final AdEventListener listener,
                                     String unitId, int layoutId) {
        // Unlike createAdmobInterstitial, both early returns here leave the listener uncalled and
        // the product without a native view.
        if (SettingsV4.getInstance().getDeleteAdFlag()) return;
        if (!MyApplication.getMyApplication().canAdmobRequestAds()) return;
        String unitid = ConnectConfig.isProductuon() ? unitId : UNITID_NATIVE_TEST;

        final NativeAdView adView = new NativeAdView(context);
        // The layout is inflated without attaching it and is then added as the NativeAdView's
        // child, so populateNativeAdView can find the asset ids inside it.
        adView.addView(LayoutInflater.from(context).inflate(layoutId, adView, false));
        // The AdLoader is only built here, not started; when the SDK delivers the ad,
        // populateNativeAdView fills it into adView.
        AdLoader adLoader = new AdLoader.Builder(context, unitid)
                .forNativeAd(nativeAd -> populateNativeAdView(nativeAd, adView))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        product.setLoadTimestamp(System.currentTimeMillis());
                        if (listener != null) listener.onReceiveAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        LogUtil.out("AdLoader#onAdFailedToLoad: "+errorCode.getCode()+" "+errorCode.getMessage());
                        try {
                            product.restart();
                            if (listener != null) listener.onFailedToReceiveAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build();
        product.setNativeView(adView, adLoader);
    }

    /**
     * Copies each asset into its view by id. Text is set only when the found view is a TextView,
     * and the icon only when the ad has one. Each found view is still registered with adView
     * whatever its type, and it is null when the id is absent from the layout.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        View view = adView.findViewById(R.id.ad_headline);
        if (view instanceof TextView) ((TextView) view).setText(nativeAd.getHeadline());
        adView.setHeadlineView(view);
        view = adView.findViewById(R.id.ad_body);
        if (view instanceof TextView) ((TextView) view).setText(nativeAd.getBody());
        adView.setBodyView(view);
        view = adView.findViewById(R.id.ad_action);
        if (view instanceof TextView) ((TextView) view).setText(nativeAd.getCallToAction());
        adView.setCallToActionView(view);
        view = adView.findViewById(R.id.ad_icon);
        if (view instanceof ImageView && nativeAd.getIcon() != null) ((ImageView) view).setImageDrawable(nativeAd.getIcon().getDrawable());
        adView.setIconView(view);
        view = adView.findViewById(R.id.ad_media);
        // The media view is registered only when the id resolves to a MediaView; otherwise no
        // media view is set.
        if (view instanceof MediaView) adView.setMediaView((MediaView) view);
        // setNativeAd is called after all asset views are registered, so the SDK binds the ad to
        // those views.
        adView.setNativeAd(nativeAd);
    }

    // Loads an AdMob interstitial into the product under the same checks as the banner; the
    // screen shows it with showInterstitial.
    protected void createAdmobInterstitial(Context context, AdmobMediationProduct product, final AdEventListener listener, String unitId) {
        if (SettingsV4.getInstance().getDeleteAdFlag()) return;
        // Unlike the delete-ad case, the listener is told about a failure here before the method
        // returns.
        if (!MyApplication.getMyApplication().canAdmobRequestAds()) {
            if (listener != null) listener.onFailedToReceiveAd();
            return;
        }
        String unitid = ConnectConfig.isProductuon() ? unitId : UNITID_INTERSTITIAL_TEST;
        // Loading is asynchronous, and the product receives its ad only in onAdLoaded.
        InterstitialAd.load(context, unitid, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                product.setInterstitialAd(interstitialAd);
                if (listener != null) listener.onReceiveAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.out("InterstitialAd#onAdFailedToLoad: "+loadAdError.getCode()+" "+loadAdError.getMessage());
                // On failure nothing is set on the product, and unlike the banner and native
                // paths, restart is not called.
                if (listener != null) listener.onFailedToReceiveAd();
            }
        });
    }

    /**
     * Converts a pixel width to dp by dividing it by scaledDensity. For example, 1080 px at 3.0
     * gives 360 dp and a large anchored adaptive size, while 900 px gives 300 dp, which is below
     * 320, so the fixed BANNER is used. A screenWidth of 0 or less means the full display width.
     * With no DisplayInfo the width stays 0, and BANNER is returned.
     */
    protected AdSize getAnchoredAdaptiveBannerAdSize(Context context, int screenWidth){
        DisplayInfo displayInfo = MyApplication.getMyApplication().getDisplayInfo();
        int width = 0;
        if(displayInfo != null){
            if(screenWidth <= 0){
                screenWidth = displayInfo.width;
            }
            width = (int)(screenWidth /  displayInfo.scaledDensity);
        }
        if(context == null || width < 320){
            return AdSize.BANNER;
        }
        return AdSize.getLargeAnchoredAdaptiveBannerAdSize(context, width);
    }

    /**
     * Same as the three-argument form with maxHeight 0, so the height comes from the
     * adaptive_ad_height dimension.
     */
    protected AdSize getInlineAdaptiveBannerAdSize(Context context, int screenWidth){
        return getInlineAdaptiveBannerAdSize(context, screenWidth, 0);
    }

    /**
     * Width and maxHeight, both in pixels, are divided by scaledDensity and truncated; a value of
     * 0 or less selects the display width or the adaptive_ad_height dimension instead. For
     * example, 1080 px wide and 750 px high at 3.0 give a 360 by 250 inline size. Without
     * DisplayInfo the width stays 0, and MEDIUM_RECTANGLE is returned.
     */
    protected AdSize getInlineAdaptiveBannerAdSize(Context context, int screenWidth, int maxHeight){
        DisplayInfo displayInfo = MyApplication.getMyApplication().getDisplayInfo();
        int width = 0;
        int height = 0;
        if(displayInfo != null){
            if(screenWidth <= 0){
                screenWidth = displayInfo.width;
            }
            width = (int)(screenWidth /  displayInfo.scaledDensity);
            if(maxHeight <= 0){
                maxHeight = context.getResources().getDimensionPixelSize(R.dimen.adaptive_ad_height);
            }
            height = (int)(maxHeight /  displayInfo.scaledDensity);
        }
        if(context == null || width <= 0){
            return AdSize.MEDIUM_RECTANGLE;
        }
        AdSize adSize;
        // A height that truncates to 0 falls back to the orientation-based inline size, which
        // chooses its own height for the given width.
        if(height > 0){
            adSize = AdSize.getInlineAdaptiveBannerAdSize(width, height);
        }
        else{
            adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, width);
        }
        return adSize;
    }
}
