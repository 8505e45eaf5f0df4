package jp.co.valvilio.reward.rewardsdk.api;

import android.util.Log;

import com.rakuten.tech.mobile.analytics.RatTracker;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;

/**
 * Process-wide singleton mapping event codes to the action codes logged for missions.
 */
public class RakutenMissionEvent {
    private static RakutenMissionEvent instance;

    public final static Integer APPCACHEMINUTES = 60;
    /**
     * A concurrent map lets logAction read while updates rewrites it.
     */
    private final ConcurrentMap MissionMap = new ConcurrentHashMap();

    private void clearMissionMap() {
        MissionMap.clear();
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized RakutenMissionEvent getInstance() {
        if (RakutenMissionEvent.instance == null) {
            RakutenMissionEvent.instance = new RakutenMissionEvent();
        }
        return RakutenMissionEvent.instance;
    }

    public ConcurrentMap<String, String> getMissionMap() {
        return MissionMap;
    }

    // Sends the event to analytics and, when the Mission-Event feature is enabled,
    // logs the action code mapped to the event code.
    public void logAction(String eventCode, Map<String, Object> params) {

        if ((eventCode == null) || eventCode.isEmpty()) {
            return;
        }
        // Class.forName throws if the analytics tracker is absent at runtime; the catch then logs
        // a warning instead of failing the caller.
        try {
            Class.forName("com.rakuten.tech.mobile.analytics.RatTracker");
            RatTracker.event(eventCode, params);

            // Checked after the analytics event, so the event is still tracked when the feature is
            // off.
            if (!RewardConfiguration.getInstance().isMissionEventFeatureEnabled()) {
                Log.i("MissionEvent","Mission-Event feature is not enabled");
                return;
            }

            if (MissionMap.containsKey(eventCode)) {

                RakutenReward.getInstance().logAction((String) MissionMap.get(eventCode));
                return;
            }
            Log.i("MissionEvent","Not Found this eventCode" + eventCode);
        } catch (Exception e) {
            Log.w("MissionEvent", "Event Analytics is not there");
        }
    }

    /**
     * Replaces the whole mapping, dropping codes missing from map. Lookups between the clear
     * and the puts can miss. A null key or value makes the put throw and leaves the map partly
     * filled.
     */
    public void updates(Map<String, String> map) {
        clearMissionMap();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String eventCode = (String) iterator.next();
            MissionMap.put(eventCode, map.get(eventCode));
        }
    }
}
