/*
 * Stand-in for the outside analytics tracker the reward SDK's mission events report to (an SDK that
 * can't be had here): it only records each event in standin.StandIn.calls.
 */
package com.rakuten.tech.mobile.analytics;

import java.util.Map;

import standin.StandIn;

public final class RatTracker {
    private RatTracker() {}

    public static void event(String eventType, Map<String, Object> parameters) {
        StandIn.record("RatTracker.event: " + eventType + " " + parameters);
    }
}
