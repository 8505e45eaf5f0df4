/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk.model;

/** The settings a custom network adapter is made with. */
public class NetworkSettings {
    public NetworkSettings(String providerName) {}
}
