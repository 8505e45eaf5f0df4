/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.model.NetworkSettings;

/** What the custom interstitial and rewarded-video adapters share: their network adapter. */
abstract class BaseAdUnit<T extends BaseAdapter> {
    private final NetworkSettings networkSettings;
    private T networkAdapter;

    BaseAdUnit(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    /** The mediation layer hands the unit its network adapter before loading. */
    public void setNetworkAdapter(T adapter) {
        networkAdapter = adapter;
    }
}
