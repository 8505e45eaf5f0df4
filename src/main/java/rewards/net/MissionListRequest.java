/*
 * Builds an ItemList of MissionAchievementData, one per element of the "missions" array, copying
 * the name, action code, icon URL, instruction, point and notification type.
 */
package rewards.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import listener.JsonListener;
import listener.ResultListener;
import listener.SuccessCallback;
import reward.data.DisplayType;
import reward.data.ItemList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionListRequest extends ApiRequest {
    public MissionListRequest(String name, JsonListener responseListener, ResultListener errorListener, SuccessCallback completeListener) {
        super(name, responseListener, errorListener, completeListener);
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        final ItemList container = new ItemList();
        final List<MissionAchievementData> missionList = new ArrayList<MissionAchievementData>();
        try {
            final JSONArray missions = jsonObject.getJSONArray("missions");
            for (int i = 0; i < missions.length(); i++) {
                final JSONObject mission = missions.getJSONObject(i);
                final MissionAchievementData data = new MissionAchievementData();
                data.setName(mission.getString("name"));
                data.setAction(mission.getString("actionCode"));
                data.setIconurl(mission.getString("iconurl"));
                data.setInstruction(mission.getString("instruction"));
                data.setPoint(mission.getInt("point"));
                final String notificationtype = mission.getString("notificationtype");
                data.setNotificationtype(notificationtype);
                // The custom flag is true only when the notification type equals the CUSTOM label
                // exactly, compared with equals.
                data.setCustom(DisplayType.CUSTOM.getLabel().equals(notificationtype));
                // An entry is added only after all its fields are read, so a mission with a bad
                // field is dropped, along with every mission after it.
                missionList.add(data);
            }
        } catch (final JSONException jsonError) {
            Log.d("RPGMissionsClient", "Missions json style is wrong");
        }
        // Runs after a parse failure too, so the container always holds a list, which is empty if
        // "missions" was missing.
        container.setItems(missionList);
        return container;
    }
}
