package io.privonor.sdk;

import android.app.Activity;

import io.privonor.core.net.PlaytimeCatalogController;
import io.privonor.core.net.SdkVersionInfo;
import io.privonor.core.net.ServiceLocator;
import io.privonor.internal.SDKInfoProvider;

/**
 * The SDK's entry point for a host app: the catalog (offer wall) screen and its listener.
 */
public final class Playtime {
    private static final SDKInfoProvider VERSION = new SdkVersionInfo();

    private static PlaytimeCatalogListener catalogListener;

    private Playtime() {
    }

    public static int getVersion() {
        return (int) VERSION.getVersionCode();
    }

    public static String getVersionName() {
        return VERSION.getVersionName();
    }

    public static void setCatalogListener(PlaytimeCatalogListener listener) {
        catalogListener = listener;
    }

    public static PlaytimeCatalogListener getCatalogListener() {
        return catalogListener;
    }

    public static void removeCatalogListener() {
        catalogListener = null;
    }

    /**
     * Initialises the SDK for the options' user (when not already done) and opens the catalog
     * screen; the listener hears the launch or the error.
     */
    public static void showCatalog(Activity activity, PlaytimeOptions options, PlaytimeCatalogLaunchListener listener) {
        ServiceLocator.initialize(activity);
        ServiceLocator.getCatalogController().showCatalog(activity, options, listener);
    }
}
