/*
 * Singleton that sends the reward service's requests (app links, mission events, member info,
 * missions, action logging, present-UI and client-error logs) and routes their asynchronous
 * results back to the SDK. Each request is stored in pendingRequests under its name before
 * sending, and onResult or onJsonResult later looks it up by the same id, removes it and branches
 * on the request type or on the parsed response type. Action-logging callers may pass a listener,
 * which is kept in listeners under the same id until the outcome is known. Failed action logs are
 * retried through logAction up to a configured count and then saved as offline actions.
 */
package app.reward.action;

import android.util.Log;

import androidx.core.util.Consumer;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import rewards.net.ApiRequest;
import rewards.net.AppLinkRequest;
import rewards.net.HttpMethod;
import rewards.net.LogActionRequest;
import rewards.net.MemberInfoRequest;
import rewards.net.MissionEventRequest;
import rewards.net.MissionListRequest;
import rewards.net.PresentUiRequest;
import config.AppConfig;
import app.cookie.CookieHelper;
import app.core.DateUtil;
import app.core.DebugLog;
import app.core.HeaderHelper;
import app.errors.AppException;
import app.errors.CryptoException;
import app.obnoria.PresentUILogClient;
import http.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.api.RakutenMissionEvent;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardApiListener;
import jp.co.valvilio.reward.rewardsdk.api.status.RakutenRewardApiError;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager;
import listener.JsonListener;
import listener.ResultListener;
import listener.StatusListener;
import listener.SuccessCallback;
import org.json.JSONException;
import org.json.JSONObject;
import reward.core.RewardController;
import reward.data.InvalidActionInfo;
import reward.data.ItemCollector;
import reward.data.ItemList;
import reward.data.Mission;
import reward.data.MemberInfoResponse;
import reward.data.StringMap;

public class RewardActionManager implements JsonListener, ResultListener {
	/**
	 * Set while a member-info request is in flight and cleared when its result arrives, so calls
	 * without a success callback are not sent twice.
	 */
	private boolean memberInfoRequested = false;

	/**
	 * Request id to request object; the id is both the key and the id handed back in the result
	 * callbacks, so an entry missing here makes a late or unknown result a no-op.
	 */
	private final Map pendingRequests = new ConcurrentHashMap<>();
	/**
	 * Request id to the caller's listener for action-logging requests; entries are added only for
	 * non-null listeners because ConcurrentHashMap rejects null values.
	 */
	private final Map listeners = new ConcurrentHashMap<>();
	private static RewardActionManager instance;
	/**
	 * Constant true, so the assertion guard in onJsonResult never throws.
	 */
	private static final boolean _assertionsDisabled = true;

	public static synchronized RewardActionManager getInstance() {
		if (RewardActionManager.instance == null) {
			RewardActionManager.instance = new RewardActionManager();
		}

		return RewardActionManager.instance;
	}

	/**
	 * Finds the listener by identity rather than by key, for callers such as the status listener
	 * that hold only the listener object. Only the first matching entry is removed; removing
	 * during iteration is allowed by ConcurrentHashMap.
	 */
	private void removeListener(RakutenRewardApiListener listener) {
		for (Object entry : ((Map<Object, RakutenRewardApiListener>) this.listeners).entrySet()) {
			if (((Map.Entry) entry).getValue() == listener) {
				this.listeners.remove(((Map.Entry) entry).getKey());
				DebugLog.d("RakutenRewardAction", "Removed listener for action");
				break;
			}
		}
	}

	/**
	 * Results arrive in onJsonResult as an ItemCollector, which refreshes AppLinkCache. Any
	 * exception during setup or sending is logged and swallowed.
	 */
	public void fetchAppLinks() {
		try {
			String url = AppConfig.getInstance().get("rewardopenurl");
			DebugLog.d("RakutenRewardAction", "Fetching: " + url);
			AppLinkRequest appLinkRequest = new AppLinkRequest(UUID.randomUUID().toString(), this);
			this.pendingRequests.put(appLinkRequest.getName(), appLinkRequest);
			appLinkRequest.sendRequest(url, HttpMethod.GET);
		} catch(Exception e) {
			Log.w("RakutenRewardAction", "Failed to get app link URLs");
		}
	}

	/**
	 * The SDK-level listener is optional, but the button manager is always told.
	 */
	private void notifyUnclaimedAchievement(MissionAchievementData missionAchievementData) {
		if(RakutenReward.getInstance().getListener() != null) {
			RakutenReward.getInstance().getListener().onUnclaimedAchievement(missionAchievementData);
		}
		RewardButtonManager.getInstance().onUnclaimedAchievement(missionAchievementData);
	}

	/**
	 * The parsed StringMap result updates mission events and touches the last session in
	 * onJsonResult.
	 */
	public void fetchMissionEvents() {
		try {
			UrlBuilder urlBuilder = new UrlBuilder();
			String host = AppConfig.getInstance().get("rewardhost");
			String port = AppConfig.getInstance().get("rewardapiport");
			String url = urlBuilder.setHost(host).setPort(port).addPathSegment(AppConfig.getInstance().get("rewardmissionevent")).build();

			MissionEventRequest missionEventRequest = new MissionEventRequest(UUID.randomUUID().toString(), this, this);
			this.pendingRequests.put(missionEventRequest.getName(), missionEventRequest);
			missionEventRequest.sendRequest(url, HttpMethod.GET, HeaderHelper.getApiHeaders());
		} catch(CryptoException e) {
			Log.w("RakutenRewardAction", "Mission Event URL is invalid");
		}
	}

	/**
	 * Without the cookie, member info is fetched first with a success callback, so the request is
	 * always sent and the portal loads only after it succeeds.
	 */
	public void openPortal() {
		if(CookieHelper.hasRpgaCookie(AppConfig.getInstance().get("rewardhost"))) {
			RewardController.getInstance().loadPortal();
		} else {
			fetchMemberInfo(false, () -> {
				RewardController.getInstance().loadPortal();
			}, status -> {
				Log.w("RakutenRewardAction", "Failed to get memberinformation when opening portal");
			});
		}
	}

	private void notifyUserUpdated(RakutenRewardUser rakutenRewardUser) {
		if(RakutenReward.getInstance().getListener() != null) {
			RakutenReward.getInstance().getListener().onUserUpdated(rakutenRewardUser);
		}
		RewardButtonManager.getInstance().onUserUpdated((rakutenRewardUser));
	}

	/**
	 * Builds and sends one action-log POST; attemptNum travels with the request so onResult can
	 * decide whether to retry. Setup failures are only logged, and the listener then gets no
	 * callback from this method.
	 */
	private void postAction(String actionCode, int attemptNum, RakutenRewardApiListener rakutenRewardApiListener) {
		String errorMessage = "Claim post data is invalid";

		try {
			String actionURL = new UrlBuilder()
					.setHost(AppConfig.getInstance().get("rewardhost"))
					.setPort(AppConfig.getInstance().get("rewardapiport"))
					.addPathSegment(AppConfig.getInstance().get("rewardaction"))
					.build();

			// Only statuses 400 and 451 produce an immediate error and drop the listener; any
			// other status returns here and leaves the outcome to onResult or onJsonResult.
			StatusListener statusListener = new StatusListener() {
				@Override
				public void onStatus(int statusCode) {
					Consumer<RakutenRewardApiListener> notify;
					switch(statusCode) {
						case 400:
							notify = t -> t.onError(RakutenRewardApiError.INVALID_ACTION_CODE);
							break;
						case 451:
							notify = t -> t.onError(RakutenRewardApiError.USER_NOT_CONSENT);
							break;
						default:
							return;
					}
					notifyIfPresent(rakutenRewardApiListener, notify);
					removeListener(rakutenRewardApiListener);
				}
			};

			// The request is passed this as both JSON and result listener, plus the status
			// listener above.
			LogActionRequest request = new LogActionRequest(UUID.randomUUID().toString(), this, this, null, statusListener);
			request.setAttempt(attemptNum);
			request.setActionCode(actionCode);
			this.pendingRequests.put(request.getName(), request);
			// The listener is registered before sending so a fast result can already find it by
			// request id.
			notifyIfPresent(rakutenRewardApiListener, l -> listeners.put(request.getName(), l));

			// Post request
			JSONObject postJSON = new JSONObject();
			postJSON.put("actionCode", actionCode);
			postJSON.put("sdkVersion", RakutenReward.getInstance().getVersion());
			postJSON.put("deviceType", Integer.toString(DeviceInfo.getDeviceType()));

			// The payload headers are derived from the action code, unlike the other requests,
			// which use the API headers.
			request.sendRequest(actionURL, HttpMethod.POST, HeaderHelper.getPayloadHeaders(actionCode), postJSON.toString());
			return;
		} catch (CryptoException e1) {
			errorMessage = "Action URL is invalid";
		} catch (JSONException ignored) {
			// Do nothing
		}

		Log.w("RakutenRewardAction", errorMessage);
	}

	/**
	 * Signed-out users with reward enabled and permission granted get the reward view unless
	 * ignoreUI is set. Otherwise a signed-in user opens the claim page built from action code and
	 * transaction day, and a signed-out user goes to the portal.
	 */
	public void claim(String actionCode, Date transactionDate, boolean ignoreUI) {
		if(RewardController.getInstance().isRewardEnabled() && !RakutenReward.getInstance().getUser().isSignin() && RewardController.getInstance().isPermissionGranted() && !ignoreUI) {
			RewardController.getInstance().setOptOut(false);
			RewardController.getInstance().showRewardView();
		} else {
			try {
				if (RakutenReward.getInstance().getUser().isSignin()) {
					String host = AppConfig.getInstance().get("rewardhost");
					String port = AppConfig.getInstance().get("rewardapiport");
					String url = new UrlBuilder()
							.setHost(host)
							.setPort(port)
							.addPathSegment(AppConfig.getInstance().get("rewardclaim"))
							.addPathSegment(actionCode)
							.addPathSegment(DateUtil.formatDay(transactionDate))
							.build();

					RewardController.getInstance().openWebUrl(url);
				} else {
					this.openPortal();
				}
			} catch(CryptoException e) {
				Log.w("RakutenRewardAction", "Claim URL is invalid");
			}
		}
	}

	/**
	 * Each attempt, including retries from onResult, passes through the dialog callback and the
	 * cookie check again. When the service is unavailable, no request is sent and the listener
	 * gets an error right away.
	 */
	public void logAction(String actionCode, int attempt, RakutenRewardApiListener rakutenRewardApiListener) {
		// Only log claim actions if KEY is valid and Reward SDK is enabled
		if(RewardController.getInstance().isRewardServiceAvailable()) {
			DebugLog.d("RakutenRewardAction", "Checking whether should call LogAction API for actioncode [" + actionCode + "]");
			RewardController.getInstance().showRewardDialogWithCallback(actionCode, e -> {
				// The callback's value decides whether logging is allowed; false is reported as
				// MISSION_REACHED_CAP without contacting the server.
				if((Boolean) e) {
					DebugLog.d("RakutenRewardAction", "Calling LogAction API for actioncode [" + actionCode + "]");
					if(CookieHelper.hasRpgaCookie(AppConfig.getInstance().get("rewardhost"))) {
						this.postAction(actionCode, attempt, rakutenRewardApiListener);
					} else {
						// With no cookie, member info is fetched first and the post is only sent
						// after it succeeds; failure ends with UNEXPECTED_ERROR.
						this.fetchMemberInfo(false, () -> {
							this.postAction(actionCode, attempt, rakutenRewardApiListener);
						}, errorStatus -> {
							Log.w("RakutenRewardAction", "Failed to get memberinformation when posting action");
							notifyIfPresent(rakutenRewardApiListener,l -> l.onError(RakutenRewardApiError.UNEXPECTED_ERROR));
						});
					}
				} else {
					DebugLog.d("RakutenRewardAction", "Not calling LogAction API for actioncode [" + actionCode + "]");
					notifyIfPresent(rakutenRewardApiListener,l -> l.onError(RakutenRewardApiError.MISSION_REACHED_CAP));
				}
			});
		} else {
			Log.w("RakutenRewardAction", "SDK key is invalid or disable reward feature");
			// APPCODEINVALID is reported as INVALID_APP_CODE; any other status means the feature
			// is off (or no activity is bound) and is reported as SDK_FEATURE_DISABLED.
			if(RakutenReward.getInstance().getStatus() == Status.APPCODEINVALID) {
				notifyIfPresent(rakutenRewardApiListener, l -> l.onError(RakutenRewardApiError.INVALID_APP_CODE));
			} else {
				notifyIfPresent(rakutenRewardApiListener, l -> l.onError(RakutenRewardApiError.SDK_FEATURE_DISABLED));
			}
		}
	}

	/**
	 * Stores the user before notifying, so listeners that read the SDK user see the new value.
	 */
	private void updateUser(RakutenRewardUser user) {
		RakutenReward.getInstance().setUser(user);
		this.notifyUserUpdated(user);
	}

	/**
	 * All member-info traffic goes through this helper; the parsed response is handled in
	 * onJsonResult and a failure in onResult.
	 */
	private void fetchJson(String url, SuccessCallback successCallback, StatusListener statusListener) {
		MemberInfoRequest request = new MemberInfoRequest(UUID.randomUUID().toString(), this, this, successCallback, statusListener);
		this.pendingRequests.put(request.getName(), request);
		request.sendRequest(url, HttpMethod.GET, HeaderHelper.getApiHeaders());
	}

	public void fetchMemberInfo(boolean retBool, SuccessCallback successCallback, StatusListener statusListener) {
		try {
			UrlBuilder builder = new UrlBuilder()
					.setHost(AppConfig.getInstance().get("rewardhost"))
					.setPort(AppConfig.getInstance().get("rewardapiport"))
					.addPathSegment(AppConfig.getInstance().get("rewardmemberinfo"));

			// retBool adds init=true to the query.
			if (retBool) {
				builder.addQueryParam("init", "true");
			}

			// Only one member-info request without a success callback is in flight at a time. The
			// flag is cleared in onResult or onJsonResult. A call with a success callback is always
			// sent, so its callbacks run.
			if (!memberInfoRequested || successCallback != null) {
				this.memberInfoRequested = true;

				this.fetchJson(builder.build(), successCallback, statusListener);
			}
		} catch (CryptoException e) {
			Log.w("RakutenRewardAction", "MemberInfo URL is invalid");
		}
	}

	/**
	 * The parsed ItemList result replaces the user's achievements list in onJsonResult;
	 * missionAction is handed to the request itself.
	 */
	public void fetchMissions(SuccessCallback missionAction) {
		try {
			int deviceType = DeviceInfo.getDeviceType();
			String host = AppConfig.getInstance().get("rewardhost");
			String port = AppConfig.getInstance().get("rewardapiport");
			String url = new UrlBuilder()
					.setHost(host)
					.setPort(port)
					.addPathSegment(AppConfig.getInstance().get("rewardmissions"))
					.addQueryParam("sdkVersion", RakutenReward.getInstance().getVersion())
					.addQueryParam("deviceType", Integer.toString(deviceType))
					.build();

			MissionListRequest missionListRequest = new MissionListRequest(UUID.randomUUID().toString(), this, this, missionAction);
			this.pendingRequests.put(missionListRequest.getName(), missionListRequest);
			missionListRequest.sendRequest(url, HttpMethod.GET, HeaderHelper.getApiHeaders());
		} catch(CryptoException e) {
			Log.w("RakutenRewardAction", "Mission List URL is invalid");
		}
	}

	/**
	 * Runs the consumer only for a non-null target, which lets every listener call site skip a
	 * null check.
	 */
	private <T> void notifyIfPresent(T obj, Consumer<T> consumer) {
		if(obj != null) {
			consumer.accept(obj);
		}
	}

	@Override
	public void onResult(String requestId, AppException exception) {
		// Handles a failed request; an id that is not pending, including one already resolved, is
		// ignored.
		ApiRequest request = (ApiRequest) pendingRequests.get(requestId);

		if(request != null) {
			pendingRequests.remove(requestId);

			if(request instanceof MemberInfoRequest) {
				Log.d("RakutenRewardAction", "MemberInfo Request Failed");
				// Clearing the flag lets the next member-info call without a success callback go
				// out again.
				memberInfoRequested = false;
			} else if(request instanceof LogActionRequest) {
				RakutenRewardApiListener listener = (RakutenRewardApiListener)listeners.get(requestId);
				listeners.remove(requestId);

				LogActionRequest actionRequest = (LogActionRequest) request;

				Log.w("RakutenRewardAction",  "LogAction failed for actionCode [" + actionRequest.getActionCode() + "]");

				// Attempts to log failed claim more than once
				int maxAttempts = Integer.parseInt(AppConfig.getInstance().get("rewardactiontrytimes"));
				int attempt = actionRequest.getAttempt();
				if(attempt < maxAttempts) {
					// The listener, already removed from the map, is passed on so the retry
					// registers it again.
					logAction(actionRequest.getActionCode(), attempt + 1, listener);
				} else {
					Log.d("RakutenRewardAction", "Action Failed: " + attempt + " times");
					notifyIfPresent(listener, l -> l.onError(RakutenRewardApiError.UNEXPECTED_ERROR));

					RewardController.getInstance().saveOfflineAction(actionRequest.getActionCode());
				}

			} else if(request instanceof PresentUILogClient) {
				// Do nothing
			}
		}
	}

	// Handles a successful response of a pending request
	@Override
	@SuppressWarnings("unchecked")
	public void onJsonResult(String requestId, JSONObject jsonObject) {
		// The member-info flag is cleared before parsing, so later fetches are not blocked by this
		// response.
		ApiRequest request = (ApiRequest) pendingRequests.get(requestId);

		if(request != null) {
			if(request instanceof MemberInfoRequest) {
				memberInfoRequested = false;
			}

			// Gets an object of parsed reward information
			Object resBody = request.parseResponse(jsonObject);
			// Removal happens after parsing, and the branches below dispatch on the parsed
			// object's type rather than the request's.
			pendingRequests.remove(requestId);

			if(resBody instanceof RakutenRewardUser) {
				// Got user information
				this.updateUser((RakutenRewardUser) resBody);
			} else if(resBody instanceof MemberInfoResponse) {
				// Got reward details
				RakutenRewardApiListener listener = (RakutenRewardApiListener) listeners.get(requestId);
				listeners.remove(requestId);

				String actionCode;
				// The current user is read before any update so the comparison below uses the old
				// state.
				RakutenRewardUser current = RakutenReward.getInstance().getUser();
				RakutenRewardUser updated = null;

				MemberInfoResponse memberInfoResponse = (MemberInfoResponse)resBody;

				if(memberInfoResponse.getUserState() != null) {
					updated = memberInfoResponse.getUserState().toRewardUser();
				}

				// An active mission is always reported as an unclaimed achievement; the card and
				// present-UI log follow only when the mission says to display it.
				if(memberInfoResponse.isActive() && memberInfoResponse.getMission() != null) {
					Mission mission = memberInfoResponse.getMission();
					this.notifyUnclaimedAchievement(mission.toMissionAchievementData());

					if(mission.isNotificationDisplayed()) {
						RewardController.getInstance().showMissionCard(mission);
						if(RakutenReward.getInstance().isUiEnabled()) {
							this.logPresentUi(mission.getAction());
						}
					}
				}

				// Update current user
				if(updated != null) {
					// Copying the current achievements list onto the new user makes the equality
					// check compare only the other fields, so listeners are notified only on a
					// real change.
					updated.setAchievementsList(current.getAchievementsList());
					if(!current.equals(updated)) {
						updateUser(updated);
					}
				}

				// The action code comes from the mission when it has one; otherwise it is read
				// from the originating request, which is cast to LogActionRequest.
				if(memberInfoResponse.getMission() != null && memberInfoResponse.getMission().getAction() != null) {
					actionCode = memberInfoResponse.getMission().getAction();
				} else {
					if (!_assertionsDisabled && !(request instanceof LogActionRequest)) {
						throw new AssertionError();
					}

					actionCode = ((LogActionRequest)request).getActionCode();
				}

				// Process response from posting actionCode to API
				InvalidActionInfo invalidDetails = memberInfoResponse.getInvalidAction();

				// An invalid-action flag turns the result into MISSION_REACHED_CAP; any other
				// response, including one without invalid details, is reported as success.
				notifyIfPresent(listener, invalidDetails != null && invalidDetails.isInvalidAction() ? (t) ->
					t.onError(RakutenRewardApiError.MISSION_REACHED_CAP) : RakutenRewardApiListener::onSuccess);

				String logInfo = invalidDetails != null ? invalidDetails.toString() : "";
				DebugLog.d("RakutenRewardAction", "LogAction with actioncode [" + actionCode + "] success. InvalidDetails" + " [" + logInfo + "]");

				// The reward dialog is shown in both cases, with the invalid details, possibly
				// null, passed along.
				RewardController.getInstance().showRewardDialog(actionCode, invalidDetails);
			} else if(resBody instanceof ItemList) {
				// Adds fetched missions to Mission Achievements list
				RakutenRewardUser updated = RakutenReward.getInstance().getUser();

				// The fetched items replace the SDK user's achievements list in place, and the
				// same user object is then re-set and broadcast.
				updated.setAchievementsList(((ItemList) resBody).getItems());
				this.updateUser(updated);
			} else if(resBody instanceof StringMap) {
				// Process response from fetchMissionEvents() call
				RakutenMissionEvent.getInstance().updates(((StringMap) resBody).getValues());

				// Update last session
				RewardController.getInstance().touchLastSession();
			} else if(resBody instanceof ItemCollector) {
				// Update App Link URLs
				AppLinkCache.getInstance().updateAppLinks(((ItemCollector) resBody).getItems());
			}
		}
	}

	/**
	 * The JSON key for the action code is read from configuration rather than fixed. Results come
	 * back through onJsonResult; a failure reaches onResult, which takes no action for this
	 * request type.
	 */
	public void logPresentUi(String actionCode) {
		String errorMessage = "Present UI post data is invalid";
		try {
			String presentURL = new UrlBuilder()
					.setHost(AppConfig.getInstance().get("rewardhost"))
					.setPort(AppConfig.getInstance().get("rewardapiport"))
					.addPathSegment(AppConfig.getInstance().get("rewardpresentui"))
					.build();

			PresentUiRequest presentUIRequest = new PresentUiRequest(UUID.randomUUID().toString(), this, this);
			pendingRequests.put(presentUIRequest.getName(), presentUIRequest);

			JSONObject postJSON = new JSONObject();
			// JSONException from building the body falls to the generic message logged below.
			postJSON.put(AppConfig.getInstance().get("rewardactioncode"), actionCode);

			presentUIRequest.sendRequest(presentURL, HttpMethod.POST, HeaderHelper.getApiHeaders(), postJSON.toString());
			return;
		} catch (CryptoException e) {
			errorMessage = "Present UI log URL is invalid";
		} catch (JSONException ignored) {
		}

		Log.w("RakutenRewardAction", errorMessage);
	}

	/**
	 * Sent only when the client-error setting is on; the given JSON object is posted unchanged,
	 * and a failure is ignored in onResult.
	 */
	public void logClientError(JSONObject clientErrorObject) {
		if(RewardConfiguration.getInstance().isClienterror()) {
			try {
				String clientErrorURL = new UrlBuilder()
						.setHost(AppConfig.getInstance().get("rewardhost"))
						.setPort(AppConfig.getInstance().get("rewardapiport"))
						.addPathSegment(AppConfig.getInstance().get("rewardclienterror"))
						.build();

				PresentUILogClient clientRequest = new PresentUILogClient(UUID.randomUUID().toString(), this, this);
				pendingRequests.put(clientRequest.getName(), clientRequest);
				clientRequest.sendRequest(clientErrorURL, HttpMethod.POST, HeaderHelper.getApiHeaders(), clientErrorObject.toString());
			} catch (CryptoException e) {
				Log.w("RakutenRewardAction", "Client Error Log URL is invalid");
			}
		}
	}
}
