/*
 * Loads and shows FiveAd rewarded videos for the mediation SDK, forwarding FiveAd load, playback
 * and reward events to a RewardedVideoAdListener. loadAd builds a fresh FiveAdVideoReward per
 * request, registers this object for both its load and event callbacks, and keeps the listener
 * only until the single load result is sent. showAd posts the show to the main thread and stores
 * the listener it receives, so playback, reward and close events go there. Every event callback is
 * ignored while no listener is held. The started event is sent at most once between loads.
 */
package com.ironsource.adapters.custom.lineadsnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

public class LineAdsNetworkCustomRewardedVideo extends BaseRewardedVideo<LineAdsNetworkCustomAdapter> implements FiveAdLoadListener, FiveAdVideoRewardEventListener {

    private static final String TAG = LineAdsNetworkCustomRewardedVideo.class.getCanonicalName();
    /**
     * Replaced by each loadAd that gets a usable slot_id; until then it is null, which
     * isAdAvailable and showAd both guard against.
     */
    private FiveAdVideoReward fiveAdVideoReward = null;
    /**
     * Holds the load listener until onFiveAdLoad or onFiveAdLoadError clears it, and later holds
     * the listener passed to showAd.
     */
    private RewardedVideoAdListener listener = null;
    /**
     * Reset by loadAd; it turns repeated onPlay events, such as a resume after a pause, into one
     * onAdStarted call.
     */
    private boolean onAdStartedMethodAlreadyCalled = false;

    ////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////

    public LineAdsNetworkCustomRewardedVideo(NetworkSettings settings) {
        super(settings);
        printDebugMessageIfEnabled("constructor");
    }

    ////////////////////////////////////////
    // Rewarded Video API
    ////////////////////////////////////////

    @Override
    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener) {
        printDebugMessageIfEnabled("loadAd");

        // extract mandatory parameters
        String slotId = adData.getString("slot_id");
        // Without a non-empty slot_id the load fails immediately with code 1002 and no FiveAd
        // object is created or replaced.
        if (slotId == null || slotId.isEmpty()) {
            printDebugMessageIfEnabled("LineAdsNetwork Interstitial ad load failed, parameter slot_id is mandatory parameter.");
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "parameter slot_id is mandatory parameter.");
            return;
        }

        fiveAdVideoReward = new FiveAdVideoReward(activity, slotId);
        fiveAdVideoReward.setLoadListener(this);
        // Both listeners are registered on the new object before loading starts, so no load or
        // event callback is missed.
        fiveAdVideoReward.setEventListener(this);

        onAdStartedMethodAlreadyCalled = false;
        // Stored before loadAdAsync so that a fast load callback already has a listener to report
        // to.
        this.listener = listener;
        fiveAdVideoReward.loadAdAsync();
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        printDebugMessageIfEnabled("isAdAvailable");
        // Reads the SDK's own state, so this turns false once the ad leaves LOADED, for example
        // after it has been shown.
        return fiveAdVideoReward != null && fiveAdVideoReward.getState() == FiveAdState.LOADED;
    }

    @Override
    public void showAd(AdData adData, RewardedVideoAdListener listener) {
        printDebugMessageIfEnabled("showAd");
        // The show runs later on the main looper; the null check and the listener swap happen at
        // that point, not when showAd is called.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (fiveAdVideoReward == null) {
                printDebugMessageIfEnabled("RewardedVideo Ad show failed, FiveAdVideoReward object unexpectedly null.");
                listener.onAdShowFailed(1000, "FiveAdVideoReward object unexpectedly null");
            } else {
                this.listener = listener;
                fiveAdVideoReward.showAd();
                // Reported right after FiveAd's showAd call, before any display event such as
                // onViewError can arrive.
                listener.onAdShowSuccess();
            }
        });
    }

    ////////////////////////////////////////
    // FiveAdLoadListener callbacks
    ////////////////////////////////////////

    @Override
    public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdLoad");
        if (listener != null) {
            listener.onAdLoadSuccess();
            // Clearing here delivers the load result once and drops events until showAd stores the
            // next listener.
            listener = null;
        }
    }

    @Override
    public void onFiveAdLoadError(FiveAdInterface fiveAdInterface, FiveAdErrorCode fiveAdErrorCode) {
        printDebugMessageIfEnabled("onFiveAdLoadError, error code: " + fiveAdErrorCode.name());
        if (listener != null) {
            AdapterErrorType errorType;
            // For example, NO_AD becomes ADAPTER_ERROR_TYPE_NO_FILL, while any code other than
            // NO_AD or SUPPRESSED becomes ADAPTER_ERROR_TYPE_INTERNAL; the FiveAd code name is
            // passed as the message with code 1000.
            switch(fiveAdErrorCode) {
                case NO_AD:
                case SUPPRESSED:
                    errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
                    break;
                default:
                    errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
                    break;
            }
            printDebugMessageIfEnabled("onAdLoadFailed: " + errorType.name());
            listener.onAdLoadFailed(errorType, 1000, fiveAdErrorCode.name());
            listener = null;
        }
    }

    ////////////////////////////////////////
    // FiveAdVideoRewardEventListener callbacks
    ////////////////////////////////////////

    @Override
    public void onViewError(FiveAdVideoReward fiveAdVideoReward, FiveAdErrorCode fiveAdErrorCode) {
        printDebugMessageIfEnabled("onViewError, error code: " + fiveAdErrorCode.name());
        if (listener != null) {
            printDebugMessageIfEnabled("onAdShowFailed");
            // The listener stays set after a view error, so any later close event is still
            // forwarded.
            listener.onAdShowFailed(1000, fiveAdErrorCode.name());
        }
    }

    @Override
    public void onClick(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onClick");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdClicked");
            listener.onAdClicked();
        }
    }

    @Override
    public void onReward(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onReward");
        // The reward is forwarded when FiveAd reports it, regardless of whether onViewThrough or
        // onFullScreenClose has arrived yet.
        if (listener != null) {
            printDebugMessageIfEnabled("onAdRewarded");
            listener.onAdRewarded();
        }
    }

    @Override
    public void onFullScreenOpen(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onFullScreenOpen");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdVisible");
            listener.onAdVisible();
        }
    }

    @Override
    public void onFullScreenClose(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onFullScreenClose");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdClosed");
            listener.onAdClosed();
        }
    }

    @Override
    public void onPlay(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onPlay");
        if (listener != null) {
            if (!onAdStartedMethodAlreadyCalled) {
                onAdStartedMethodAlreadyCalled = true;
                printDebugMessageIfEnabled("onAdStarted");
                listener.onAdStarted();
            }
        }
    }

    @Override
    public void onPause(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onPause");
        // no callback available
    }

    @Override
    public void onViewThrough(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onViewThrough");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdEnded");
            listener.onAdEnded();
        }
    }

    @Override
    public void onImpression(FiveAdVideoReward fiveAdVideoReward) {
        printDebugMessageIfEnabled("onImpression");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdOpened");
            listener.onAdOpened();
        }
    }

    ////////////////////////////////////////
    // Logs and Callbacks
    ////////////////////////////////////////

    private void printDebugMessageIfEnabled(String message) {
        // Uses the network adapter's shared debug flag with this class's tag; if no adapter is
        // attached, the message is dropped.
        LineAdsNetworkCustomAdapter adapter = getNetworkAdapter();
        if (adapter != null) {
            adapter.printDebugMessageIfEnabled(TAG, message);
        }
    }
}
