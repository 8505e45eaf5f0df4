/*
 * Coordinates a reward SDK inside a host app. The lifecycle hooks (onActivityLaunch, initSession,
 * onActivityStart, onActivityResume) hold the current activity weakly, write cookies and set the
 * SDK status. Status changes all pass through updateStatus, which notifies listeners and, on
 * ONLINE, may fetch mission events; fetchRewardStatus moves the status to ONLINE, OFFLINE or
 * APPCODEINVALID from the member info request. Connectivity callbacks drive the status as the
 * network comes and goes, and action codes saved while offline are stored and replayed once
 * online. Most methods do nothing until bindActivity has stored an activity, and hasOpenView
 * limits the screen to one overlay or mission banner at a time.
 */
package reward.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.LinearLayout;

import app.reward.action.AppLinkCache;
import app.reward.action.RewardAppInfo;
import app.reward.action.RewardActionManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import config.AppConfig;

import app.cookie.CookieHelper;

import app.core.BackgroundTasks;
import app.core.DateUtil;
import app.core.DebugLog;
import app.core.TaskRunner;

import reward.data.InvalidActionInfo;
import reward.data.Mission;

import app.errors.CryptoException;

import events.ConnectivityReceiver;
import events.TaskCallback;

import http.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.RakutenMissionEvent;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager;
import jp.co.valvilio.reward.rewardsdk.ui.missions.MissionAd;
import jp.co.valvilio.reward.rewardsdk.ui.missions.MissionBannerFactory;
import jp.co.valvilio.reward.rewardsdk.ui.missions.MissionBannerListener;

import model.FailedAction;

import reward.settings.RewardFeatures;
import reward.settings.RewardPrefs;

import storage.AsyncActionDao;
import storage.DatabaseHelper;
import storage.FailedActionDao;

import tutorial.TutorialListener;
import tutorial.TutorialView;

import ui.util.UiFactory;

/**
 * Central SDK controller that manages reward state, cookies, lifecycle events, and overlays.
 */
public class RewardController implements
		TaskCallback,
		TutorialListener,
		MissionBannerListener {
	/** Singleton instance exposed by {@link #getInstance()}. */
	private static RewardController instance;
	/** Weak reference to the currently attached {@link Activity}. */
	private WeakReference			activityRef;
	/** Tutorial overlay view currently shown, if any. */
	private TutorialView			overlayView;
	/** Connectivity receiver that updates SDK state when network changes. */
	private ConnectivityReceiver	receiver;
	/** Banner rendered for mission notifications. */
	private MissionAd				missionView;

	/** Package name of the host app. */
	private String packageName = "";
	/**
	 * Set only through setAppName; read back by getAppName.
	 */
	private String appName = "";
	/**
	 * Set only through setDeviceId; read back by getDeviceId.
	 */
	private String deviceId = "";
	/** Time of the last session request, as formatted by {@link DateUtil}. */
	private String lastSessionTime = "";

	/**
	 * Private so that getInstance is the only way to obtain the controller.
	 */
	private RewardController ()
	{
	}

	/**
	 * Checks whether the in-memory cache of the last session is still valid.
	 *
	 * @return {@code true} when the cached session has expired.
	 */
	private boolean isSessionExpired ()
	{
		// The marker is lastSessionTime plus APPCACHEMINUTES, and the cache counts as expired only
		// when now is strictly later than it. A value that does not parse is treated as expired,
		// so a bad stored time triggers a refetch rather than blocking it.
		Calendar now = Calendar.getInstance();
		try {
			Calendar marker = Calendar.getInstance();
			marker.setTime(DateUtil.parseMinute(lastSessionTime));
			marker.add(Calendar.MINUTE, RakutenMissionEvent.APPCACHEMINUTES);
			return now.compareTo(marker) > 0;
		}
		catch (ParseException parseException) {
			Log.w("RakutenRewardSDK", "Last Session Request Format is wrong");
			return true;
		}
	}

	/**
	 * Immediately closes the mission banner and clears the reference.
	 */
	private void closeMission ()
	{
		if (this.missionView != null) {
			this.missionView.close();
			this.missionView = null;
		}
	}

	/**
	 * Retrieves the activity currently attached to this controller.
	 *
	 * @return the weakly held {@link Activity} or {@code null} if unavailable.
	 */
	private Activity getActivity ()
	{
		return this.activityRef != null ? (Activity)this.activityRef.get() : null;
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers still share one instance.
	 */
	public static synchronized RewardController getInstance ()
	{
		if (instance == null) {
			instance = new RewardController();
		}
		return instance;
	}

	/**
	 * Fetches mission events when no session time is cached or the cached one has expired.
	 */
	private void syncRewards ()
	{
		// lastSessionTime is written only by touchLastSession, so until that is called, every
		// ONLINE status update fetches mission events again.
		if (this.getActivity() != null && (this.lastSessionTime.isEmpty() || this.isSessionExpired())) {
			RewardActionManager.getInstance().fetchMissionEvents();
		}
	}

	/**
	 * Records the current time as the last session request time.
	 */
	public void touchLastSession ()
	{
		this.lastSessionTime = DateUtil.formatCompact(new Date());
	}

	/**
	 * Persists a failed action for later retry when connectivity is restored.
	 */
	public void saveOfflineAction (String actionCode)
	{
		// Without a bound activity there is no context for storage, and the action code is
		// dropped.
		Activity activity = this.getActivity();
		if (activity != null) {
			Context appContext = activity.getApplicationContext();
			// The storage calls are chained through callbacks, so each step starts only after the
			// previous one has delivered its result.
			AsyncActionDao.countAsync(appContext, count -> {
				// The queue is capped by the configured offline count. For example, with a limit
				// of 5 and 5 rows already stored, 5 < 5 is false and the new action is not saved.
				if (count < Integer.parseInt(
						AppConfig.getInstance().get("rewardactionofflinecount"))) {
					AsyncActionDao.encryptAsync(
							appContext, actionCode, new Date(), action -> {
								AsyncActionDao.insertAsync(appContext,
										action, id -> DebugLog.d(
												"RakutenRewardSDK",
												"Saved failed action code. ID: "
														+ id));
							});
				}
			});
		}
	}

	/**
	 * Registers the receiver with this controller as its callback target, so network changes
	 * arrive at onBegin and onEnd.
	 */
	public void registerNetworkReceiver (Activity activity)
	{
		// Skipping when a receiver already exists keeps a second resume from registering twice.
		// Skipping when the service is unavailable means an invalid app code or a disabled feature
		// never gets network monitoring.
		if (!this.isRewardServiceAvailable() || activity == null
				|| this.receiver != null) {
			return;
		}
		try {
			this.receiver = new ConnectivityReceiver(this);
			IntentFilter filter = new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE");
			activity.registerReceiver(this.receiver, filter);
		}
		catch (Exception connectivityException) {
			Log.w("RakutenRewardSDK",
					"Network monitor registered error");
		}
	}

	/**
	 * Re-binds the activity on every resume, because the previously held one may have been
	 * destroyed.
	 */
	public void onActivityResume (Activity activity)
	{
		if (activity == null) {
			return;
		}
		this.bindActivity(activity);
		// shouldFetchSession also records the current time when it returns true, so fetchRemote is
		// true at most once per ten-minute window across resumes.
		if (RakutenReward.getInstance().getStatus() != Status.APPCODEINVALID) {
			this.fetchRewardStatus(this.shouldFetchSession(
					activity.getApplicationContext()));
		}
		this.checkAppLinkUpdate();
	}

	/**
	 * Refreshes the app link URLs when the cached ones have expired.
	 */
	private void checkAppLinkUpdate ()
	{
		// The app link check runs even when the app code is invalid, independent of the status
		// fetch above.
		DebugLog.d("RewardSKD", "Checking should update app link URLs");
		if (AppLinkCache.getInstance().isExpired()) {
			RewardActionManager.getInstance().fetchAppLinks();
		}
	}

	/**
	 * Connectivity callback: a status fetch happens only when the SDK is not already ONLINE and
	 * the RPGA cookie exists for the reward host. It always passes false as fetchRemote.
	 */
	@Override
	public void onBegin ()
	{
		Log.d("RakutenRewardSDK", "Network Connect");
		if (RakutenReward.getInstance().getStatus() != Status.ONLINE) {
			if (CookieHelper.hasRpgaCookie(AppConfig.getInstance().get("rewardhost"))) {
				this.fetchRewardStatus(false);
			}
		}
	}

	/**
	 * Connectivity lost: the status goes to OFFLINE, which notifies the listener and the button
	 * manager.
	 */
	@Override
	public void onEnd ()
	{
		Log.d("RakutenRewardSDK", "Network Disconnect");
		this.updateStatus(Status.OFFLINE);
	}

	/**
	 * Reapplies the UI flag and the opt-out flag from RewardFeatures on each start, and hides any
	 * mission banner left over from a previous screen.
	 */
	public void onActivityStart (Activity activity)
	{
		if (activity == null) {
			return;
		}
		Context appContext = activity.getApplicationContext();
		RakutenReward.getInstance().syncUiEnabled(RewardFeatures.isUiEnabled(appContext));
		RakutenReward.getInstance().setOptedOut(!RewardFeatures.isFeatureEnabled(appContext));
		new DatabaseHelper(appContext).getWritableDatabase().close();
		this.closeMission();
	}

	/**
	 * The order matters: the activity is bound first because isRewardServiceAvailable, used by
	 * fetchRewardStatus and registerNetworkReceiver, returns false without one. The status is also
	 * set before the fetch so the APPCODEINVALID check below sees it.
	 */
	public void initSession (Activity activity)
	{
		this.bindActivity(activity);
		Context appContext = activity.getApplicationContext();
		String appCode = RewardAppInfo.getInstance(appContext).getAppCode();
		try {
			// The app code cookie expires one year from now. Encoding or other cookie failures are
			// only logged, and setup continues.
			CookieHelper.setAppCodeCookie(AppConfig.getInstance().get("rewardhost"),
					appCode, DateUtil.addOneYear(new Date()),
					CookieHelper.isRemoteEnvironment());
		}
		catch (UnsupportedEncodingException e) {
			Log.w("RakutenRewardSDK", "Appcode style is wrong");
		}
		catch (Exception exception) {
			Log.w("RakutenRewardSDK", "Cannot support cookie correctly");
		}
		// A valid code starts as OFFLINE and waits for the member info request to reach ONLINE.
		this.updateStatus(RewardAppInfo.isValidAppCode(appCode)
				? Status.OFFLINE : Status.APPCODEINVALID);
		// When the app code changed since the last run, the RPGA cookie and the queued offline
		// actions are cleared, so nothing recorded under the old code is replayed under the new
		// one.
		if (!appCode.equals(RewardPrefs.getAppCodeCacheKey(appContext))) {
			CookieHelper.clearRpgaCookie(AppConfig.getInstance().get("rewardhost"),
					CookieHelper.isRemoteEnvironment());
			AsyncActionDao.clearAsync(appContext);
		}
		RewardPrefs.setAppCodeCacheKey(appContext, appCode);
		if (RakutenReward.getInstance().getStatus() != Status.APPCODEINVALID) {
			this.fetchRewardStatus(this.shouldFetchSession(
					activity.getApplicationContext()));
		}
		// Registering after the status has been set lets the receiver's guard skip an
		// APPCODEINVALID app.
		this.registerNetworkReceiver(activity);
		this.reqAndSetAdId();
	}

	/**
	 * Checks if the stored session is stale and, if so, stores the current time as the new
	 * session time.
	 */
	private boolean shouldFetchSession (Context context)
	{
		// Checking and updating the stored time together means a second call within ten minutes
		// returns false.
		boolean stale = this.isSessionStale(context);
		if (stale) {
			RewardPrefs.setLastSessionTime(context, DateUtil.formatCompact(new Date()));
		}
		return stale;
	}

	/**
	 * Checks if the last session timestamp is older than ten minutes.
	 */
	private boolean isSessionStale (Context context)
	{
		// Returns true when nothing is saved or the saved value does not parse.
		String savedTimestamp = RewardPrefs.getLastSessionTime(context);
		Calendar sessionCutoff = Calendar.getInstance();
		if (savedTimestamp == null) {
			return true;
		}
		try {
			Calendar reference = Calendar.getInstance();
			reference.setTime(DateUtil.parseMinute(savedTimestamp));
			reference.add(Calendar.MINUTE, 10);
			// Stale only when now is strictly later than the saved time plus 10 minutes. For a
			// saved 10:00 the reference is 10:10, so a check at 10:10 gives compareTo 0 (not
			// stale) and one at 10:11 gives a positive result (stale).
			return sessionCutoff.compareTo(reference) > 0;
		}
		catch (ParseException parseException) {
			Log.w("RakutenRewardSDK", "Last Session Request Format is wrong");
			return true;
		}
	}

	public void unregisterNetworkReceiver (Activity activity)
	{
		if (this.receiver == null || activity == null) {
			return;
		}
		try {
			activity.unregisterReceiver(this.receiver);
		}
		catch (Exception unregisterException) {
			Log.w("RakutenRewardSDK",
					"Network monitor unregistered error");
		}
		finally {
			// Clearing the field in finally lets a later registerNetworkReceiver create a new
			// receiver even if unregistering threw.
			this.receiver = null;
		}
	}

	public void setDeviceId (String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setAppName (String appName)
	{
		this.appName = appName;
	}

	public void setAppPackage (String appPackage)
	{
		this.packageName = appPackage;
	}

	/**
	 * TutorialListener callback: closes the overlay and clears its field, so hasOpenView no longer
	 * reports it.
	 */
	@Override
	public void onClose ()
	{
		if (this.overlayView != null) {
			this.overlayView.close();
			this.overlayView = null;
		}
	}

	public void openWebUrl (String url)
	{
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		// Cookies are set before the activity starts, so the page loaded under the weburl extra
		// sees them.
		this.updateSession();
		Intent intent = new Intent((Context)activity,
				RakutenRewardSDKActivity.class);
		intent.putExtra("weburl", url);
		activity.startActivity(intent);
	}

	/**
	 * Like initSession, but it also sets the SDK version cookie and records the package name. It
	 * does not fetch member info or register the network receiver.
	 */
	public void onActivityLaunch (Activity activity)
	{
		if (activity == null) {
			return;
		}
		Context appContext = activity.getApplicationContext();
		this.bindActivity(activity);
		RakutenReward.getInstance().syncUiEnabled(RewardFeatures.isUiEnabled(appContext));
		RakutenReward.getInstance().setOptedOut(!RewardFeatures.isFeatureEnabled(appContext));
		String appCode = RewardAppInfo.getInstance(appContext).getAppCode();
		try {
			Date expiry = DateUtil.addOneYear(new Date());
			CookieHelper.setAppCodeCookie(AppConfig.getInstance().get("rewardhost"),
					appCode, expiry,
					CookieHelper.isRemoteEnvironment());
			CookieHelper.setRewardSdkVersionCookie(
					AppConfig.getInstance().get("rewardhost"),
					expiry, CookieHelper.isRemoteEnvironment());
		}
		catch (UnsupportedEncodingException unsupportedEncodingException) {
			Log.w("RakutenRewardSDK", "Appcode style is wrong");
		}
		catch (Exception exception) {
			Log.w("RakutenRewardSDK",
					"Cannot support cookie correctly");
		}
		this.updateStatus(RewardAppInfo.isValidAppCode(appCode)
				? Status.OFFLINE : Status.APPCODEINVALID);
		this.packageName = appContext.getPackageName();
		// The writable database stays open while the app code comparison and the queue clearing
		// run, and is closed afterwards.
		SQLiteDatabase db = new DatabaseHelper(appContext).getWritableDatabase();
		String cachedAppCode = RewardPrefs.getAppCodeCacheKey(appContext);
		// A null app code skips the clearing but is still written as the cache key below.
		if (appCode != null &&
				!appCode.equals(cachedAppCode)) {
			CookieHelper.clearRpgaCookie(AppConfig.getInstance().get("rewardhost"),
					CookieHelper.isRemoteEnvironment());
			AsyncActionDao.clearAsync(appContext);
		}
		RewardPrefs.setAppCodeCacheKey(appContext, appCode);
		db.close();
		this.closeMission();
		this.reqAndSetAdId();
	}

	/**
	 * Closes both the tutorial overlay and the mission banner.
	 */
	public void resetSession ()
	{
		this.onClose();
		this.closeMission();
	}

	public void setOptOut (boolean optOut)
	{
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		// The flag is written through setFirstUser; isRewardEnabled reads the same preference
		// through isFirstUser, so setOptOut(true) makes isRewardEnabled return true.
		RewardPrefs.setFirstUser(activity.getApplicationContext(), optOut);
	}

	public void loadPortal ()
	{
		try {
			// The portal URL is built from the configured reward host, API port and home path. If
			// building fails with CryptoException, nothing is opened.
			String portalUrl = new UrlBuilder()
					.setHost(AppConfig.getInstance().get("rewardhost"))
					.setPort(AppConfig.getInstance().get("rewardapiport"))
					.addPathSegment(AppConfig.getInstance().get("rewardhome"))
					.build();
			this.openWebUrl(portalUrl);
		}
		catch (CryptoException exception) {
			Log.w("RakutenRewardSDK", "Portal URL is wrong");
		}
	}

	public void showRewardView ()
	{
		Activity activity = this.getActivity();
		// Only one view at a time: no tutorial is shown while a banner or overlay is open.
		if (activity == null || this.hasOpenView()) {
			return;
		}
		this.overlayView = new TutorialView((Context) activity, this);
		// -1 is MATCH_PARENT in both dimensions, so the overlay covers the whole content area.
		LinearLayout.LayoutParams overlayParams = new LinearLayout.LayoutParams(
				-1, -1);
		activity.addContentView(this.overlayView, overlayParams);
	}

	/**
	 * MissionBannerListener callback for the banner's close button.
	 */
	@Override
	public void onCloseClicked ()
	{
		this.closeMission();
	}

	@Override
	public void onSignIn ()
	{
		// The overlay is closed before the portal opens, so it is gone when the user returns.
		this.onClose();
		this.loadPortal();
	}

	public void showMissionCard (Mission mission)
	{
		Activity activity = this.getActivity();
		// Requires a bound activity, UI enabled, a notification type on the mission, and no other
		// open view.
		if (activity == null ||
				!RewardFeatures.isUiEnabled(activity.getApplicationContext()) ||
				mission.getNotificationType() == null || this.hasOpenView()) {
			return;
		}
		this.missionView = MissionBannerFactory.create((Context)activity,
				mission.getNotificationType(), mission.toMissionAchievementData(), this);
		// The factory may return null, for example for an unsupported notification type. In that
		// case missionView stays null and nothing is shown.
		if (this.missionView != null) {
			this.missionView.show();
		}
	}

	@Override
	public void onMissionSelected (MissionAchievementData missionAchievement)
	{
		// The banner is removed before the claim, so the claim runs with no banner open.
		this.closeMission();
		missionAchievement.claim();
	}

	public boolean hasOpenView ()
	{
		return this.missionView != null || this.overlayView != null;
	}

	public boolean isRewardEnabled ()
	{
		Activity activity = this.getActivity();
		return activity != null ? RewardPrefs.isFirstUser(activity
				.getApplicationContext()) : false;
	}

	/**
	 * False without an activity; otherwise requires both a non-APPCODEINVALID status and the
	 * feature enabled in RewardFeatures.
	 */
	public boolean isRewardServiceAvailable ()
	{
		Activity activity = this.getActivity();
		if (activity == null) {
			return false;
		}
		return RakutenReward.getInstance().getStatus() != Status.APPCODEINVALID
				&& RewardFeatures.isFeatureEnabled(
						activity.getApplicationContext());
	}

	/**
	 * Returns the result of UiFactory.isPortrait for the bound activity, or false when none is
	 * bound.
	 */
	public boolean isPermissionGranted ()
	{
		Activity activity = this.getActivity();
		if (activity != null) {
			return UiFactory.isPortrait((Context)activity);
		}
		return false;
	}

	public String getDeviceId ()
	{
		return this.deviceId;
	}

	public String getAppName ()
	{
		return this.appName;
	}

	public String getAppPackage ()
	{
		return this.packageName;
	}

	public void openPortal ()
	{
		Activity activity = this.getActivity();
		if (activity != null) {
			BackgroundTasks.initSdk(activity);
		}
	}

	public void showRewardDialog (String ackActionCode, InvalidActionInfo actionInfo)
	{
		Activity activity = this.getActivity();
		if (activity != null) {
			BackgroundTasks.saveAsync(activity, ackActionCode, actionInfo);
		}
	}

	/**
	 * Without an activity the callback still runs, receiving TRUE at once, so the caller's flow is
	 * never left waiting.
	 */
	public void showRewardDialogWithCallback (String ackActionCode, TaskRunner.Callback callback)
	{
		Activity activity = this.getActivity();
		if (activity != null) {
			BackgroundTasks.checkAsync(activity, ackActionCode, callback);
		}
		else {
			callback.onResult(Boolean.TRUE);
		}
	}

	/**
	 * Sets the ad ID cookie and the reward header cookie before the web view is opened.
	 */
	private void updateSession ()
	{
		// The ad ID cookie needs a context, so it is skipped without an activity; the header
		// cookie is set either way, with a one-year expiry.
		Activity activity = this.getActivity();
		if (activity != null) {
			CookieHelper.setAdIdCookie(activity.getApplicationContext());
		}
		Date expiry = DateUtil.addOneYear(new Date());
		CookieHelper.setRewardHeaderCookie(
				AppConfig.getInstance().get("rewardhost"),
				expiry, CookieHelper.isRemoteEnvironment());
	}

	/**
	 * Requests member info and updates the SDK status with the result.
	 *
	 * @param fetchRemote passed on to the member info request.
	 */
	private void fetchRewardStatus (final boolean fetchRemote)
	{
		// An unavailable service is reported as OFFLINE without sending any request.
		if (!this.isRewardServiceAvailable()) {
			this.updateStatus(Status.OFFLINE);
			return;
		}
		// On success the status becomes ONLINE, which may fetch mission events, and queued offline
		// actions are then replayed. On failure, HTTP 400 maps to APPCODEINVALID and every other
		// code to OFFLINE.
		RewardActionManager.getInstance().fetchMemberInfo(fetchRemote,
				() -> {
					RewardController.this.updateStatus(Status.ONLINE);
					Activity activity = RewardController.this.getActivity();
					if (activity != null) {
						RewardController.this.syncPendingActions(activity);
					}
				},
				statusCode -> RewardController.this.updateStatus(statusCode == 400
						? Status.APPCODEINVALID : Status.OFFLINE));
	}

	/**
	 * Replays stored failed actions and deletes each one afterwards.
	 */
	private void syncPendingActions (Activity activity)
	{
		Context appContext = activity.getApplicationContext();
		AsyncActionDao.countAsync(appContext, count -> {
			// A zero count skips loading the rows entirely.
			if (count != 0L) {
				AsyncActionDao.getAllAsync(appContext, actions -> {
					for (FailedAction action : actions) {
						// Only verified actions are sent again, but every row is deleted after it
						// is handled, so unverified rows do not stay in the queue.
						boolean verified = FailedActionDao.verify(appContext, action);
						if (verified) {
							RakutenReward.getInstance().logAction(action.getActionCode());
						}
						AsyncActionDao.deleteAsync(appContext, action.getId());
					}
				});
			}
		});
	}

	/**
	 * Keeps a weak reference to the active {@link Activity} to avoid leaks.
	 */
	public void bindActivity (Activity activity)
	{
		// The old reference is cleared before it is replaced, so it no longer points at the
		// previous activity.
		if (this.activityRef != null) {
			this.activityRef.clear();
		}
		this.activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * Notifies the host listener about reward status changes.
	 *
	 * @param status the most recent {@link Status} value.
	 */
	public void updateStatus (Status status)
	{
		// The status is stored before any notification, so listeners reading getStatus see the new
		// value.
		RakutenReward.getInstance().setStatus(status);
		if (status == Status.ONLINE) {
			this.syncRewards();
		}
		// The button manager is always notified; the host listener only when one is set.
		if (RakutenReward.getInstance().getListener() != null) {
			RakutenReward.getInstance().getListener().onSDKStateChanged(status);
		}
		RewardButtonManager.getInstance().onSDKStateChanged(status);
		if (status == Status.APPCODEINVALID) {
			Log.d("RakutenRewardSDK",
					"AppCode is invalid! Please check");
		}
	}

	/**
	 * Asynchronously retrieves the Android advertising identifier and persists it.
	 */
	private void reqAndSetAdId ()
	{
		// getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup runs on a
		// new thread. The activity is looked up inside that thread.
		new Thread(() -> {
			Activity activity = this.getActivity();

			if (activity != null) {
				try {
					// If the Play Services ads identifier class is not on the classpath, this
					// throws, and the catch below stores an empty id.
					Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
					// The id is stored only when ad tracking is not limited and an id exists;
					// otherwise an empty id is stored instead.
					if (!adInfo.isLimitAdTrackingEnabled() && adInfo.getId() != null) {
						RewardPrefs.setSdkAdId(activity.getApplicationContext(), adInfo.getId());
					} else {
						RewardPrefs.setSdkAdId(activity.getApplicationContext(), "");
					}
				}
				catch (Exception adInfoException) {
					Log.w("RakutenRewardSDK",
							"Advertisement ID is not available");
					RewardPrefs.setSdkAdId(activity.getApplicationContext(), "");
				}
			}
			else {
				Log.i("RakutenRewardSDK", "Activity is null");
			}
		}).start();
	}

}
