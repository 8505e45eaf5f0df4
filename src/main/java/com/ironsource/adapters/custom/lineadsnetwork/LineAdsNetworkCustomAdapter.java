/*
 * Initializes the FiveAd SDK for the mediation SDK from server-supplied parameters and reports the
 * outcome through the mediation listener. It also reports the SDK and adapter versions. The init
 * path returns early when FiveAd is already initialized. Otherwise it validates app_id and is_test
 * before building a FiveAdConfig, so a rejected configuration never reaches FiveAd.initialize. The
 * debug flag set through setAdapterDebug is shared with the interstitial and rewarded video
 * classes, which send their logging through the public two-argument log method.
 */
package com.ironsource.adapters.custom.lineadsnetwork;

import android.content.Context;
import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.Locale;

public class LineAdsNetworkCustomAdapter extends BaseAdapter {

    private static final String TAG = LineAdsNetworkCustomAdapter.class.getCanonicalName();
    /**
     * Gates every log call in this adapter and in the ad-unit classes that log through it; it
     * stays false until setAdapterDebug is called, so nothing is logged by default.
     */
    private boolean adapterDebug = false;

    ////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener listener) {
        printDebugMessageIfEnabled("init");
        try {
            // Skip the initialization if the SDK is already initialized
            if (FiveAd.isInitialized()) {
                // A repeated init still gets a success callback instead of being left without any
                // result.
                if (listener != null) {
                    listener.onInitSuccess();
                }
                return;
            }

            // extract mandatory parameters
            String appId = adData.getString("app_id");
            // An empty app_id fails with code 1002, the code this adapter uses for bad parameters,
            // before any SDK call is made.
            if (appId.isEmpty()) {
                printDebugMessageIfEnabled("LineAdsNetwork Adapter initialization failed, parameter app_id is mandatory parameter.");
                if (listener != null) {
                    listener.onInitFailed(1002, "parameter app_id is mandatory parameter.");
                }
                return;
            }
            // Lower-casing first means "TRUE" or "False" are accepted, while a value such as "yes"
            // or "1" fails with 1002 instead of quietly becoming false through parseBoolean.
            String isTestStr = adData.getString("is_test").toLowerCase(Locale.ROOT);
            if (!isTestStr.equals("true") && !isTestStr.equals("false")) {
                printDebugMessageIfEnabled("LineAdsNetwork Adapter initialization failed, parameter is_test should be either 'true' or 'false'.");
                if (listener != null) {
                    listener.onInitFailed(1002, "parameter is_test should be either 'true' or 'false'.");
                }
                return;
            }
            boolean isTest = Boolean.parseBoolean(isTestStr);
            printDebugMessageIfEnabled("app_id: " + appId + ", is_test: " + isTest);

            final FiveAdConfig fiveAdConfig = new FiveAdConfig(appId);
            fiveAdConfig.isTest = isTest;
            // Success is reported as soon as initialize returns; nothing here waits for a separate
            // completion signal.
            FiveAd.initialize(context, fiveAdConfig);

            if (listener != null) {
                listener.onInitSuccess();
            }
        } catch (Throwable e) {
            // Any throwable from the checks or from FiveAd.initialize is reported with code 1000
            // and its message, which may be null; only the log line substitutes fallback text.
            String errorMsg = e.getMessage();
            printDebugMessageIfEnabled(errorMsg != null ? errorMsg : "FiveAd.initialize failed with Exception.");
            if (listener != null) {
                listener.onInitFailed(1000, e.getMessage());
            }
        }
    }

    ////////////////////////////////////////
    // Versions
    ////////////////////////////////////////

    @Override
    public String getNetworkSDKVersion() {
        printDebugMessageIfEnabled("getNetworkSDKVersion");
        return FiveAd.getSdkSemanticVersion();
    }

    @Override
    public String getAdapterVersion() {
        printDebugMessageIfEnabled("getAdapterVersion");
        return "1.2.0";
    }

    ////////////////////////////////////////
    // Logs and Callbacks
    ////////////////////////////////////////

    @Override
    public void setAdapterDebug(boolean debug) {
        // The value goes to the base class as well as the local flag, so both see the same
        // setting.
        super.setAdapterDebug(debug);
        this.adapterDebug = debug;
    }

    /**
     * Public so the ad-unit classes can log under their own tag while sharing this adapter's debug
     * flag.
     */
    public void printDebugMessageIfEnabled(String tag, String message) {
        if (adapterDebug) {
            Log.d(tag, message);
        }
    }

    private void printDebugMessageIfEnabled(String message) {
        printDebugMessageIfEnabled(TAG, message);
    }
}
