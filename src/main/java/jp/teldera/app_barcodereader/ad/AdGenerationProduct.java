/*
 * Holds one AdGeneration ad for display: the current ADG view, an optional inflated native view,
 * and the DTB request and callback used for header bidding. Creators fill it through setAdg,
 * setNativeView and setLoaer, and the screen binds a container with intoView, in either order.
 * Setters called after binding swap their view into the bound container. start, resume and pause
 * drive loading through the inherited isSrarted flag, and the delete-ad setting keeps start from
 * loading.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.socdm.d.adgeneration.ADG;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class AdGenerationProduct extends AdProduct {

    public static final String APPID = "YOUR_APS_APP_ID";

    private ADG adg;

    private View nativeView;

    private DTBAdRequest amazonLoader;

    private DTBAdCallback amazonCallback;

    /**
     * 表示
     *
     * @param layout
     */
    @Override
    public void intoView(final View layout) {
        // A null layout is ignored and leaves any earlier binding in place.
        if (layout == null) return;

        // バインド
        adArea = (ViewGroup) layout;

        // Only the ADG is attached here; a native view set earlier is not added again.
        adArea.removeAllViews();

        if (adg != null) {
            adArea.addView(adg);
        }
    }

    @Override
    public void showInterstitial(Activity activity) {

    }

    @Override
    public void showReward() {

    }

    @Override
    public String getAdFormat() {

        // A native view together with an ADG means native, an ADG alone means banner, and nothing
        // loaded yields null.
        if (adg != null && nativeView != null) {
            return "native";
        } else if (adg != null) {
            return "banner";
        } else {
            return null;
        }
    }

    @Override
    public int getAdNetwork() {
        return 3;
    }

    @Override
    public void start() {
        //広告削除チェック
        final boolean isDeleteAd = SettingsV4.getInstance().getDeleteAdFlag();
        if (isDeleteAd) return;

        // isSrarted stops repeated start calls from restarting a running ADG; if adg.start throws,
        // the flag stays false so a later call tries again.
        if (adg != null && !isSrarted) {
            try {
                adg.start();
                isSrarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

        final DTBAdRequest amazonLoader = this.amazonLoader;
        final DTBAdCallback amazonCallback = this.amazonCallback;

        // With a stored DTB request, resume reloads the bid, and its callback builds and starts a
        // new ADG rather than restarting the current one. Otherwise the ADG is started once, as in
        // start.
        if (amazonLoader != null && amazonCallback != null) {
            try {
                amazonLoader.loadAd(amazonCallback);
                isSrarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (adg != null && !isSrarted) {
                try {
                    adg.start();
                    isSrarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void pause() {
        // Clears isSrarted so the next start or resume loads again.
        if (adg != null) {
            try {
                adg.pause();
                isSrarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final DTBAdRequest loader = this.amazonLoader;
        if (loader != null) {
            try {
                loader.stop();
                isSrarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        if (adg != null) {
            try {
                adg.destroyAdView();
                isSrarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set to null so later start, resume and pause skip it and getAdFormat returns null.
            adg = null;
        }
    }

    protected void setAdg(ADG adg) {

        // The old ADG is destroyed before it is replaced, so a replaced ADG is not left running.
        if (this.adg != null) {
            this.adg.destroyAdView();
        }

        this.adg = adg;

        // When a container is already bound, its content is replaced at once.
        if (adArea != null) {
            adArea.removeAllViews();
            adArea.addView(this.adg);
        }
    }

    protected void setLoaer(DTBAdRequest loader, DTBAdCallback callback) {
        this.amazonLoader = loader;
        this.amazonCallback = callback;
    }

    protected void setNativeView(View nativeView) {
        this.nativeView = nativeView;

        if (adArea != null) {
            adArea.removeAllViews();
            adArea.addView(this.nativeView);
        }
    }

}
