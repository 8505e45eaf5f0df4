/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * What the custom interstitial and rewarded-video adapters share: their network adapter, which the
 * mediation layer hands them. No mediation layer runs the custom adapters here, so there is none.
 */
abstract class BaseAdUnit<T extends BaseAdapter> {
    BaseAdUnit(NetworkSettings networkSettings) {}

    public T getNetworkAdapter() {
        return null;
    }
}
