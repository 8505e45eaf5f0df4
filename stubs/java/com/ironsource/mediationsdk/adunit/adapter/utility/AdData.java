/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.HashMap;
import java.util.Map;

/** The settings of a custom network's instance, as set up for it in the mediation dashboard. */
public class AdData {
    private final Map<String, Object> configuration;

    public AdData(Map<String, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
    }

    public String getString(String key) {
        Object value = configuration.get(key);
        return value != null ? value.toString() : null;
    }
}
