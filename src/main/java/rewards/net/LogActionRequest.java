/*
 * Reports a mission action and turns the reply into a MemberInfoResponse. "success" is read first.
 * Only when it is true are "achieved" and the optional "mission" and "member" objects read, while
 * "invalidDetail" is read in either case. Codes 400 and 451 go only to the status listener, not
 * the usual error path. The action code and attempt count are held for callers and are not read by
 * this class.
 */
package rewards.net;

import android.util.Log;

import java.text.ParseException;

import app.core.DateUtil;
import listener.JsonListener;
import listener.ResultListener;
import listener.StatusListener;
import listener.SuccessCallback;
import reward.data.DisplayType;
import reward.data.InvalidActionInfo;
import reward.data.MemberInfoResponse;
import reward.data.Mission;
import reward.data.UserState;

import org.json.JSONException;
import org.json.JSONObject;

public class LogActionRequest extends ApiRequest {
    private String actionCode;

    /**
     * Starts at 0 and changes only through setAttempt.
     */
    private int attempt = 0;

    public LogActionRequest(String name, JsonListener responseListener, ResultListener errorListener, SuccessCallback completeListener, StatusListener statusListener) {
        super(name, responseListener, errorListener, completeListener, statusListener);
    }

    @Override
    public Object parseResponse(final JSONObject jsonObject) {
        final String logMessage = "Mission Action json style is wrong";
        final MemberInfoResponse memberInfoResponse = new MemberInfoResponse();
        // The first JSONException or ParseException stops parsing, and the partly filled response
        // is still returned. For example, a missing "achieved" leaves the mission, member and
        // invalid details all unset.
        try {
            memberInfoResponse.setEnabled(jsonObject.getBoolean("success"));
            if (memberInfoResponse.getEnabled()) {
                memberInfoResponse.setActive(jsonObject.getBoolean("achieved"));
                // isNull is true both for a missing key and for a JSON null, so either case skips
                // the mission.
                if (!jsonObject.isNull("mission")) {
                    final JSONObject jsonMission = jsonObject.getJSONObject("mission");
                    final Mission mission = new Mission();
                    mission.setName(jsonMission.getString("name"));
                    mission.setAction(jsonMission.getString("actionCode"));
                    mission.setIconUrl(jsonMission.getString("iconurl"));
                    mission.setInstruction(jsonMission.getString("instruction"));
                    mission.setNotificationType(DisplayType.fromLabel(jsonMission.getString("notificationtype")));
                    mission.setPoint(jsonMission.getInt("point"));
                    // A bad date throws before setMission, so the mission is dropped, and the
                    // member and invalid details that follow are never read.
                    mission.setAchievedDate(DateUtil.parseDay(jsonMission.getString("achieveddatestr")));
                    memberInfoResponse.setMission(mission);
                }
                if (!jsonObject.isNull("member")) {
                    final JSONObject jsonState = jsonObject.getJSONObject("member");
                    final UserState state = new UserState();
                    state.setLogined(jsonState.getBoolean("signin"));
                    // The member's "anonymous" field is stored through setInblocklist.
                    state.setInblocklist(jsonState.getBoolean("anonymous"));
                    state.setPoint(jsonState.getInt("point"));
                    state.setUnclaimed(jsonState.getInt("unclaimed"));
                    memberInfoResponse.setUserState(state);
                }
            }

            // Read even when "success" is false, so a rejected action can still carry its invalid
            // state.
            if (!jsonObject.isNull("invalidDetail")) {
                final JSONObject invalidAction = jsonObject.getJSONObject("invalidDetail");
                final InvalidActionInfo info = new InvalidActionInfo();
                info.setInvalidAction(invalidAction.getBoolean("invalidAction"));
                info.setInvalidTill(Long.valueOf(invalidAction.getLong("invalidTill")));
                memberInfoResponse.setInvalidAction(info);
            }

        } catch (final ParseException e) {
            Log.d("RPGActionClient", "Achievement date style is wrong");
        } catch (final JSONException jsonError) {
            Log.d("RPGActionClient", logMessage);
        }
        return memberInfoResponse;
    }

    @Override
    public void onFailure(final int code, final String msg) {
        // For 400 and 451 the error listener is neither called nor cleared, and with no status
        // listener nothing happens. Other codes take the base path: error listener once, then
        // status listener.
        if (code == 400 || code == 451) {
            if (this.statusListener != null) {
                statusListener.onStatus(code);
            }
        } else {
            super.onFailure(code, msg);
        }
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }
}
