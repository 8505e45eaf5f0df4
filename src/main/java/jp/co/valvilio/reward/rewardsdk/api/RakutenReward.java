/*
 * Keeps the SDK's process-wide state in one lazily created instance: status, listeners, user,
 * custom user agent, and the opt-out and analytics flags. Its action methods hand off work: portal
 * and action logging go to RewardActionManager, session and view state to RewardController, and UI
 * settings to RewardConfiguration. Portal and logging calls check status first and refuse only for
 * APPCODEINVALID. The deprecated sync methods load the app code, store it as a cookie and fetch
 * mission and member data.
 */
package jp.co.valvilio.reward.rewardsdk.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.core.DateUtil;
import app.cookie.CookieHelper;
import app.reward.action.RewardAppInfo;
import app.reward.action.RewardActionManager;
import reward.core.RewardController;
import reward.settings.RewardPrefs;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardApiListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardMissionDataListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardWebErrorListener;
import jp.co.valvilio.reward.rewardsdk.api.status.RakutenRewardApiError;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;

public class RakutenReward {
    private static RakutenReward instance;
    private String customUserAgent;
    private RakutenRewardListener listener;
    private boolean optedOut;
    /**
     * Starts as OFFLINE and changes in this class only through setStatus. The checks below compare
     * only against APPCODEINVALID, so OFFLINE or any other value still lets calls through.
     */
    private Status status = Status.OFFLINE;
    private boolean analytics = false;
    private RakutenRewardUser user = new RakutenRewardUser();
    private RakutenRewardWebErrorListener webErrorListener;

    private RakutenReward() {
    }

    public static synchronized RakutenReward getInstance() {
        if (instance == null) {
            instance = new RakutenReward();
        }
        return instance;
    }

    public String getCustomUserAgent() {
        return customUserAgent;
    }

    public RakutenRewardListener getListener() {
        return listener;
    }

    public Status getStatus() {
        return status;
    }

    public RakutenRewardUser getUser() {
        return user;
    }

    public String getVersion() {
        return "6.1.0";
    }

    public RakutenRewardWebErrorListener getWebErrorListener() {
        return webErrorListener;
    }

    public boolean isAnalytics() {
        return this.analytics;
    }

    /**
     * True while RewardController reports an open view; this class keeps no flag of its own for
     * it.
     */
    public boolean isNotificationPresented() {
        return RewardController.getInstance().hasOpenView();
    }

    public boolean isOptedOut() {
        return optedOut;
    }

    @Deprecated
    public boolean isUiEnabled() {
        return RewardConfiguration.getInstance().isUiEnabled();
    }

    /**
     * Returns true once the request is handed to RewardActionManager, not when the portal is
     * shown. Returns false only when status is APPCODEINVALID, and logs at debug level instead.
     */
    public boolean openPortal() {
        boolean flag;
        if (status != Status.APPCODEINVALID) {
            RewardActionManager.getInstance().openPortal();
            flag = true;
        } else {
            Log.d("RakutenReward", "Invalid AppCode Please check");
            flag = false;
        }
        return flag;
    }

    public void setAnalytics(boolean flag) {
        analytics = flag;
    }

    public void setListener(RakutenRewardListener rakutenrewardlistener) {
        listener = rakutenrewardlistener;
    }

    public void setOptedOut(boolean flag) {
        optedOut = flag;
    }

    public void setStatus(Status newStatus) {
        status = newStatus;
    }

    @Deprecated
    public void setUiEnabled(Context context, boolean flag) {
        RewardConfiguration.getInstance().setUiEnabled(context, flag);
    }

    public void setUser(RakutenRewardUser rakutenrewarduser) {
        user = rakutenrewarduser;
    }

    public void setUserAgent(String s) {
        customUserAgent = s;
    }

    public void setWebErrorListener(RakutenRewardWebErrorListener rakutenrewardwebeorrlistener) {
        webErrorListener = rakutenrewardwebeorrlistener;
    }

    /**
     * Does nothing for a null activity. Otherwise it reads the app code through the application
     * context, then binds the activity and starts a session on it, in that order.
     */
    @Deprecated
    public void syncAppCode(Activity activity) {
        if (activity != null) {
            Context context = activity.getApplicationContext();
            RewardAppInfo appInfo = RewardAppInfo.getInstance(context);
            appInfo.loadAppCode(context);
            RewardController.getInstance().bindActivity(activity);
            RewardController.getInstance().initSession(activity);
        }
    }

    /**
     * When the stored app code fails validation, marks the status APPCODEINVALID through
     * RewardController and then carries on, so the cookie steps below run for a rejected code as
     * well.
     */
    @Deprecated
    public void syncAppData(Context context) {
        String s = RewardAppInfo.getInstance(context).getAppCode();
        if (!RewardAppInfo.isValidAppCode(s)) {
            RewardController.getInstance().updateStatus(Status.APPCODEINVALID);
        }
        // A changed app code invalidates the cookies stored for the reward host
        if (!s.equals(RewardPrefs.getAppCodeCacheKey(context))) {
            CookieHelper.clearRpgaCookie(AppConfig.getInstance().getValue("rewardhost"), CookieHelper.isRemoteEnvironment());
        }
        // Writes the app code as a cookie for the configured reward host, with an expiry of
        // DateUtil.addOneYear applied to the current time. An UnsupportedEncodingException is
        // logged and the method returns normally.
        try {
            CookieHelper.setAppCodeCookie(AppConfig.getInstance().getValue("rewardhost"), s, DateUtil.addOneYear(new Date()), CookieHelper.isRemoteEnvironment());
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            Log.w("RakutenReward", "Appcode style is wrong");
        }
    }

    /**
     * The bound method reference is evaluated here, so a null listener throws NullPointerException
     * before any fetch starts.
     */
    @Deprecated
    public void syncMissionData(RakutenRewardMissionDataListener rakutenrewardmissiondatalistener) {
        RewardActionManager.getInstance().fetchMissions(rakutenrewardmissiondatalistener::updateMissionData);
    }

    public void syncUiEnabled(boolean flag) {
        RewardConfiguration.getInstance().syncUiEnabled(flag);
    }

    @Deprecated
    public void syncUserData() {
        RewardActionManager.getInstance().fetchMemberInfo(false, null, null);
    }

    /**
     * With an invalid app code the listener gets INVALID_APP_CODE at once and no request is made.
     * If the listener is also null, the call does nothing and reports nothing.
     */
    public void logAction(String s, RakutenRewardApiListener rakutenrewardapilistener) {
        if (status != Status.APPCODEINVALID) {
            RewardActionManager.getInstance().logAction(s, 0, rakutenrewardapilistener);
        } else if (rakutenrewardapilistener != null) {
            rakutenrewardapilistener.onError(RakutenRewardApiError.INVALID_APP_CODE);
        }
    }

    /**
     * Variant without a listener: true only means the action was passed on, so later failures are
     * not reported back. Returns false only for APPCODEINVALID.
     */
    public boolean logAction(String s) {
        boolean flag;
        if (status != Status.APPCODEINVALID) {
            RewardActionManager.getInstance().logAction(s, 0, null);
            flag = true;
        } else {
            Log.d("RakutenReward", "Invalid AppCode Please check");
            flag = false;
        }
        return flag;
    }
}
