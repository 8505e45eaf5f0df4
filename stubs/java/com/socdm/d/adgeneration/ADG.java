/* Stand-in for the AdGeneration SDK (com.socdm.d.adgeneration, not served here): only the members the app calls. */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import standin.StandIn;

/**
 * start() requests an ad: a banner puts the plain placeholder view in and calls onReceiveAd(); with
 * parts responses the ad comes as an ADGNativeAd to onReceiveAd(Object).
 */
public class ADG extends FrameLayout {
    public enum AdFrameSize {
        SP(320, 50), FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private AdFrameSize adFrameSize = AdFrameSize.SP;
    private ADGListener listener;
    private boolean usePartsResponse;
    private View removeOnReload;
    private boolean started;

    public ADG(Context context) {
        super(context);
    }

    public void setAdFrameSize(AdFrameSize size) {
        adFrameSize = size;
    }

    public void setLocationId(String locationId) {}

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {}

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void setUsePartsResponse(boolean use) {
        usePartsResponse = use;
    }

    public void setInformationIconViewDefault(boolean show) {}

    public void setAutomaticallyRemoveOnReload(View view) {
        removeOnReload = view;
    }

    public void start() {
        started = true;
        StandIn.post(() -> {
            if (!started || listener == null) return;
            if (!StandIn.fill) {
                listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                return;
            }
            if (removeOnReload != null && removeOnReload.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) removeOnReload.getParent()).removeView(removeOnReload);
                removeOnReload = null;
            }
            if (usePartsResponse) {
                listener.onReceiveAd(new ADGNativeAd());
            } else {
                removeAllViews();
                addView(StandIn.placeholder(getContext(), adFrameSize.getWidth(), adFrameSize.getHeight()));
                listener.onReceiveAd();
            }
        });
    }

    public void pause() {
        started = false;
    }

    public void destroyAdView() {
        started = false;
        removeAllViews();
        listener = null;
    }
}
