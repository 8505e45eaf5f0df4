/*
 * Reads the "eventMissionMapping" array and stores each element's "eventCode" as a key, with its
 * "actionCode" as the value, in a StringMap.
 */
package rewards.net;

import android.util.Log;

import listener.JsonListener;
import listener.ResultListener;
import reward.data.StringMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionEventRequest extends ApiRequest {
    public MissionEventRequest(String name, JsonListener responseListener, ResultListener errorListener) {
        super(name, responseListener, errorListener);
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        final StringMap stringMap = new StringMap();
        try {
            final JSONArray missions = jsonObject.getJSONArray("eventMissionMapping");
            for (int i = 0; i < missions.length(); i++) {
                final JSONObject mission = missions.getJSONObject(i);
                final String eventCode = mission.getString("eventCode");
                final String actionCode = mission.getString("actionCode");
                stringMap.putValue(eventCode, actionCode);
            }
        } catch (final JSONException ex) {
            // The map is still returned with the pairs added before the failure. For example, if
            // the third element lacks "actionCode", the first two pairs remain.
            Log.d("RPGMissionEventClient", "Missions json style is wrong");
        }
        return stringMap;
    }
}
