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
    public void logAction(String paramString, Map<String, Object> paramMap) {

        if ((paramString == null) || paramString.isEmpty()) {
            return;
        }
        // Class.forName throws if the analytics tracker is absent at runtime; the catch then logs
        // a warning instead of failing the caller.
        try {
            Class.forName("com.rakuten.tech.mobile.analytics.RatTracker");
            RatTracker.event(paramString, paramMap);

            // Checked after the analytics event, so the event is still tracked when the feature is
            // off.
            if (!RewardConfiguration.getInstance().isMissionEventFeatureEnabled()) {
                Log.i("MissionEvent","Mission-Event feature is not enabled");
                return;
            }

            if (MissionMap.containsKey(paramString)) {

                RakutenReward.getInstance().logAction((String) MissionMap.get(paramString));
                return;
            }
            Log.i("MissionEvent","Not Found this eventCode" + paramString);
        } catch (Exception localException) {
            String message = "MissionEvent";
            String errorMessage = "Event Analytics is not there";
            Log.w(message, errorMessage);
        }
    }

    /**
     * Replaces the whole mapping, dropping codes missing from paramMap. Lookups between the clear
     * and the puts can miss. A null key or value makes the put throw and leaves the map partly
     * filled.
     */
    public void updates(Map<String, String> paramMap) {
        clearMissionMap();
        Iterator localIterator = paramMap.keySet().iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            MissionMap.put(str, paramMap.get(str));
        }
    }
}
