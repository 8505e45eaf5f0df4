/*
 * Parses the member-info reply into a RakutenRewardUser and updates shared singletons as a side
 * effect: the reward configuration's client error flag and two RewardController values. It may
 * also clear the rpga cookie first. Parsing stops at the first missing or mistyped field, leaving
 * the later fields and side effects unapplied.
 */
package rewards.net;

import android.util.Log;

import app.cookie.CookieHelper;
import config.AppConfig;
import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import listener.JsonListener;
import listener.ResultListener;
import listener.StatusListener;
import listener.SuccessCallback;
import reward.core.RewardController;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoRequest extends ApiRequest {

    public MemberInfoRequest(String name, JsonListener responseListener, ResultListener errorListener, SuccessCallback completeListener, StatusListener statusListener) {
        super(name, responseListener, errorListener, completeListener, statusListener);
    }

    @Override
    public Object parseResponse(final JSONObject jsonObject) {
        final String logMessage = "Memberinfo json style is wrong";
        final RakutenRewardUser memberState = new RakutenRewardUser();
        try {
            final boolean signin = jsonObject.getBoolean("signin");
            final boolean blocked = jsonObject.getBoolean("anonymous");
            // Only when the user is neither signed in nor anonymous is the member (rpga) cookie of
            // the reward host cleared here.
            if (!signin && !blocked) {
                CookieHelper.clearRpgaCookie(AppConfig.getInstance().get("rewardhost"), CookieHelper.isRemoteEnvironment());
            }
            // A user counts as signed in only when "signin" is true and "anonymous" is false; for
            // example, true and true give false.
            memberState.setSignin(signin && !blocked);
            memberState.setUnclaimed(jsonObject.getInt("unclaimed"));
            memberState.setPoint(jsonObject.getInt("point"));

            final boolean clienterror = jsonObject.getBoolean("clienterror");
            // Sets process-wide configuration, so each member-info reply overwrites the flag for
            // every caller.
            RewardConfiguration.getInstance().setClienterror(clienterror);

            // "missionadbanner_50Url" is stored through setAppName and "missionadbanner_250Url"
            // through setDeviceId.
            RewardController.getInstance().setAppName(jsonObject.getString("missionadbanner_50Url"));
            RewardController.getInstance().setDeviceId(jsonObject.getString("missionadbanner_250Url"));
        } catch (final JSONException jsonError) {
            // By the time a later field fails, the cookie may already have been cleared, since
            // that step runs before these reads.
            Log.d("RPGMemberInfoClient", logMessage);
        }
        return memberState;
    }

}
