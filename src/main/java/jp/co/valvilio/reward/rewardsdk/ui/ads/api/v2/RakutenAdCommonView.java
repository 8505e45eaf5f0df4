/*
 * Hosts an ad WebView that repeatedly asks the ad info API what to show, then loads the returned
 * ad page. load() or a gain of window focus starts a Timer that calls requestAdInfo() at once and
 * then every 60 seconds; fullscreen sizes are fetched once, with no timer. Each request's client
 * stays in pendingRequests until onAdSDKResponse or onAdSDKErrorResponse removes it, and an AdInfo
 * response goes to loadAdFromInfo. The first onPageFinished after a request sends one impression
 * POST and calls didReceiveAd, while taps on special-scheme links are caught by handleUrl, which
 * sends a click POST and opens an activity. Subclasses are expected to assign webView and adSize
 * before load() runs, since both are dereferenced without null checks.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

import ui.base.ScreenAwareLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.reward.action.RewardAppInfo;

import reward.settings.RewardPrefs;

import banner.BannerConfig;

import legacy.AdInfo;

import app.adinfo.AdInfoClient;

import app.http.AdClickClient;
import app.http.AdHttpClient;

import rewards.net.HttpMethod;

import app.errors.CryptoException;

import app.errors.legacy.LegacyException;

import callback.ErrorListener;
import callback.ResponseListener;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.RakutenRewardAds;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.api.js.RakutenRewardSDKJS;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers.RakutenAdAPIURLFactory;

import app.core.HeaderHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base view class for ads: hosts the ad WebView and manages ad loading,
 * refreshing and tracking
 */
public abstract class RakutenAdCommonView extends ScreenAwareLayout implements ResponseListener, ErrorListener {
    /**
     * Period of the refresh Timer; it is multiplied by 1000L when scheduling, giving 60,000 ms
     * between ad info requests.
     */
    protected final int refreshIntervalSeconds = 60;
    /**
     * Maps each in-flight client's name to its client, for ad info as well as click and impression
     * tracking. Entries are added from the Timer thread and removed in the response callbacks,
     * hence a concurrent map.
     */
    private final Map pendingRequests = new ConcurrentHashMap();
    public RakutenAdViewListener listener;
    protected WebView webView;
    protected String locationId;
    protected String appCode;
    protected String advertisingId;
    protected String adSize;
    protected String searchWord;
    protected boolean signedIn = false;
    /**
     * Sent with every impression and click; it keeps the DFPWEB value until the first AdInfo
     * response replaces it in loadAdFromInfo.
     */
    protected int adType = AdType.DFPWEB.toInt();
    protected boolean pendingReload;

    private final String logTag = "RewardAdSDK";
    private Timer refreshTimer;
    private Double locationLatitude, locationLongitude;
    /**
     * Set when an ad info request starts and cleared by the first page finish afterwards, so each
     * request yields at most one impression and one didReceiveAd.
     */
    private boolean adRequestPending = false;

    public RakutenAdCommonView(Context context) {
        // Only defaults are loaded here: unlike the XML constructors, no locationId attribute is
        // read and initViews is not called.
        super(context);
        initDefaults(context);
    }

    public RakutenAdCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RakutenAdCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Helper method to extract the value following a specific prefix
     */
    private String extractAfterPrefix(String url, String prefix) {
        int index = url.indexOf(prefix);
        return (index >= 0) ? url.substring(index + prefix.length()) : null;
    }

    /**
     * Checks if the URL uses a scheme other than file or http(s)
     */
    private boolean isExternalLink(String url) {
        // Any url starting with "http" (so "https" too) or "file:" counts as normal web content.
        // For example, "tel:123" returns true, while null or "" returns false.
        return url != null && !"".equals(url)
                && !url.startsWith("file:")
                && !url.startsWith("http")
                && !url.startsWith("https");
    }

    /**
     * Initializes the defaults, reads the XML attributes and sets up the views
     */
    private void init(Context context, AttributeSet attrs) {
        // Order matters: defaults come first, then attributes may set locationId, and only then
        // are subclass views built.
        initDefaults(context);
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * Sets default application code and advertising ID, and checks user sign-in status
     */
    private void initDefaults(Context context) {
        // A code set on RakutenRewardAds wins over the one from RewardAppInfo. load() re-runs
        // this, so app code and sign-in state are refreshed on each load.
        appCode = RakutenRewardAds.getAppCode() == null ? RewardAppInfo.getInstance(context.getApplicationContext()).getAppCode() : RakutenRewardAds.getAppCode();
        advertisingId = RewardPrefs.getSdkAdId(context.getApplicationContext());
        signedIn = RakutenReward.getInstance().getUser().isSignin();

        // With no stored ID, a background lookup starts, so requests sent before it finishes go
        // out without an advertising ID.
        if (advertisingId == null) {
            fetchAdvertisingId(context);
        }
    }

    /**
     * Retrieves the advertising ID asynchronously
     */
    private void fetchAdvertisingId(Context context) {
        new Thread(() -> {
            try {
                // Throws ClassNotFoundException when Google Play services ads is not on the
                // classpath; the catch below turns that into a warning instead of a crash.
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // The ID is kept only when the user has not limited ad tracking; it is written
                // from this worker thread and used by later requests.
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    advertisingId = adInfo.getId();
                }
            } catch (Exception e) {
                Log.w(logTag, "Advertisement ID is not available");
            }
        }).start();
    }

    protected abstract void initViews();

    /**
     * Requests ad information from the Reward Ads API
     */
    protected void requestAdInfo() {
        // Coordinates are sent only when set; unset values reach the URL factory as null.
        String lat = locationLatitude == null ? null : String.valueOf(locationLatitude);
        String lon = locationLongitude == null ? null : String.valueOf(locationLongitude);

        try {
            // When refreshing, this runs on the Timer thread. It marks a request in flight so that
            // the next page finish counts as a new ad.
            adRequestPending = true;
            // A fresh UUID names each client; the client is stored under that name, which the
            // response callbacks look up by requestId.
            AdInfoClient client = new AdInfoClient(UUID.randomUUID().toString(), this, this);
            pendingRequests.put(client.getName(), client);
            client.sendRequest(
                    RakutenAdAPIURLFactory.getAdInfoURL(appCode, adSize, locationId, advertisingId, lat, lon),
                    HttpMethod.GET,
                    HeaderHelper.getApiHeaders()
            );
        } catch (CryptoException e) {
            Log.w(logTag, "AdInfo URL is invalid");
        }
    }

    /**
     * Reads custom attributes like location ID from XML
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RakutenAdCommonView);
        // locationId keeps any earlier value when the attribute is absent from the XML.
        String baseAdUnitId = typedArray.getString(R.styleable.RakutenAdCommonView_locationId);
        if (baseAdUnitId != null) {
            locationId = baseAdUnitId;
        }
        // A TypedArray must be recycled once its values have been read.
        typedArray.recycle();
    }

    /**
     * Handles errors from ad info API calls
     */
    @Override
    public void onAdSDKErrorResponse(String requestId, LegacyException e) {
        // Only requests still in the map are reported, so a repeated or unknown ID is ignored.
        // Click and impression clients share the map, so their failures also reach the listener
        // with this message and code 1001.
        AdHttpClient c = (AdHttpClient) pendingRequests.get(requestId);

        if (c != null) {
            pendingRequests.remove(requestId);
            if (listener != null) {
                listener.didFailedToReceiveAd("Ad Info API failed", 1001);
            }
        }
    }

    /**
     * Configures and initializes the WebView for displaying ads
     */
    protected void configureWebView(final Context context) {
        webView.clearCache(true);
        // Exposes RakutenRewardSDKJS to the ad page's JavaScript under that same name.
        webView.addJavascriptInterface(new RakutenRewardSDKJS(context), "RakutenRewardSDKJS");
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        CookieManager cookieManager = CookieManager.getInstance();

        webView.setWebViewClient(new AdSDKWebViewClient());
        // Alerts are passed to the default handling unchanged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Lets ad content set third-party cookies in this WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        String userAgentString = webView.getSettings().getUserAgentString();

        // A custom agent from RakutenReward replaces the WebView default, and the SDK marker with
        // its version is appended in either case, e.g. "MyAgent RakutenRewardSDK/jp/" followed by
        // the version.
        String customUserAgent = RakutenReward.getInstance().getCustomUserAgent();
        if (customUserAgent != null) {
            userAgentString = customUserAgent;
        }

        webView.getSettings().setUserAgentString(userAgentString + " RakutenRewardSDK/jp/" +
                RakutenReward.getInstance().getVersion());
        webView.getSettings().setJavaScriptEnabled(true);
        // Compatibility mode lets some HTTP subresources load inside HTTPS ad pages.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Fixed at 100% so the system font scale does not change the ad layout.
        webView.getSettings().setTextZoom(100);
    }

    /**
     * customize WebViewclient for the webview to handle the callback when the webview load finished
     * or load fail
     */
    private class AdSDKWebViewClient extends WebViewClient {

        /**
         * Substrings of request URLs whose HTTP errors are not reported to the listener.
         */
        private final List ignoredUrls = new ArrayList();

        public AdSDKWebViewClient() {
            ignoredUrls.add("favicon.ico");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w(logTag, "WebView Receive Error");
        }

        private boolean isIgnoredUrl(String url) {
            Iterator it = ignoredUrls.iterator();

            while (it.hasNext()) {
                if (url.contains((String) it.next())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * This hook handles the ad link shown inside the web page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from navigating, since the url has already been
            // handed to an activity.
            if (handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called for every finished page; the adRequestPending guard lets only the first one
            // after each ad info request count.
            notifyAdReceived();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (!isIgnoredUrl(request.getUrl().toString())) {
                int status = errorResponse.getStatusCode();
                // Only exactly 400 or 500 report a failure; for example, 404 or 503 pass without
                // notifying the listener.
                if (status == 400 || status == 500) {
                    if (listener != null) {
                        listener.didFailedToReceiveAd("Failed to load advertisement", 1001);
                    }
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient behavior cancels the load on an SSL error; this override
            // only adds a log line.
            super.onReceivedSslError(view, handler, error);
            Log.w(logTag, "WebView Receive SSL Error : " + view.getUrl());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.w(logTag, "WebView Receive Error");
        }

    }

    /**
     * Notifies the listener that an ad has been successfully received and sends an impression tracking event
     */
    protected void notifyAdReceived() {
        if (adRequestPending) {
            // Cleared before tracking, so further page finishes for the same ad cannot send a
            // second impression.
            adRequestPending = false;
            sendImpression(adType);
            if (listener != null) {
                listener.didReceiveAd();
            }
        }
    }

    /**
     * Handles URL clicks from within the WebView and determines the appropriate action
     */
    private boolean handleUrl(WebView view, String url) {
        // Both scheme prefixes come from BannerConfig, and the in-app one is checked first.
        String protocolRewardAdSDK = BannerConfig.getInstance().getValue("rewardadsdkprotocol");
        String protocolRewardAdSDKExternal = BannerConfig.getInstance().getValue("rewardadsdkexternalprotocol");

        if (url != null && !url.isEmpty()) {
            if (url.startsWith(protocolRewardAdSDK)) {
                // SDK protocol: open in the in-app browser
                openBrowserActivity(extractAfterPrefix(url, protocolRewardAdSDK));
                return true;
            } else if (url.startsWith(protocolRewardAdSDKExternal)) {
                // SDK external protocol: open with a VIEW intent
                openUrlInBrowser(extractAfterPrefix(url, protocolRewardAdSDKExternal));
                return true;
            } else if (isExternalLink(url)) {
                // Other non-http schemes are handed to the system
                openUrlExternally(view, url);
                return true;
            }
        }

        // Returning false lets the WebView load http(s) and file urls itself.
        return false;
    }

    private void openUrlInBrowser(String substring) {
        // The click is counted before launching, even when startActivityIfPossible then skips the
        // launch.
        sendClick(adType);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(substring);
        intent.setData(data);
        startActivityIfPossible(intent);
    }

    private void openBrowserActivity(String substring) {
        sendClick(adType);
        Intent intent;
        intent = new Intent(getContext(), RakutenRewardBrowserActivity.class);
        // The browser activity receives the target url in the "weburl" extra.
        intent.putExtra("weburl", substring);
        startActivityIfPossible(intent);
    }

    private void openUrlExternally(WebView view, String url) {
        sendClick(adType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Starting from the WebView's context with NEW_TASK works even when that context is not an
        // Activity. A scheme with no handling app throws, which is logged below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception ex) {
            Log.w(logTag, "Cannot open this URL style");
        }
    }

    /**
     * Loads the ad in the WebView using the provided ad information
     */
    private void loadAdFromInfo(AdInfo adInfo) {
        try {
            // The type from the response is what later impressions and clicks report.
            adType = adInfo.getType();
            // Cancels the previous ad page if it is still loading, before the new one starts.
            webView.stopLoading();
            webView.loadUrl(RakutenAdAPIURLFactory.getAdLoadUrl(adInfo.getUrl(), appCode, advertisingId, locationId, signedIn, searchWord, adInfo.getParams()));
        } catch (CryptoException e) {
            Log.w(logTag, "Ad SDK URL style is wrong");
        }
    }

    /**
     * Sends an impression tracking event
     */
    private void sendImpression(int adType) {
        // The default message covers a CryptoException from the URL factory, and a JSON failure
        // replaces it. A successful post returns before any logging.
        String message = "Ad Impression API URL is invalid";
        try {
            postTrackingRequest(RakutenAdAPIURLFactory.getImpressionAPIURL(appCode), adType);
            return;
        } catch (JSONException e) {
            message = "Jsonbody format is invalid";
        } catch (CryptoException e) {
        }
        Log.w(logTag, message);
    }

    /**
     * Sends a click tracking event
     */
    private void sendClick(int adType) {
        // Works like sendImpression: only failures reach the log line.
        String message = "Ad Click API URL is invalid";
        try {
            postTrackingRequest(RakutenAdAPIURLFactory.getClickAPIURL(appCode), adType);
            return;
        } catch (JSONException e) {
            message = "Json body format is invalid";
        } catch (CryptoException e) {
        }
        Log.w(logTag, message);
    }

    /**
     * Sends a POST request for tracking
     */
    private void postTrackingRequest(String url, int type) throws JSONException {
        // Registered in pendingRequests like ad info clients, so its response is parsed and
        // discarded in onAdSDKResponse and its failure goes to onAdSDKErrorResponse.
        AdClickClient client = new AdClickClient(UUID.randomUUID().toString(), this, this);
        pendingRequests.put(client.getName(), client);

        JSONObject jsonBody = new JSONObject();
        // adId is left out while the ID is unknown. org.json's put with a null value removes the
        // key, so a null locationId is omitted too, e.g.
        // {"locationId":"loc1","signIn":false,"type":2}.
        if (advertisingId != null) {
            jsonBody.put("adId", advertisingId);
        }
        jsonBody.put("locationId", locationId);
        // Reads the sign-in state live, not the signedIn field cached by initDefaults.
        jsonBody.put("signIn", RakutenReward.getInstance().getUser().isSignin());
        jsonBody.put("type", type);

        client.sendRequestWithTag(url, HttpMethod.POST, HeaderHelper.getApiHeaders(), jsonBody.toString());
    }

    /**
     * Starts an activity if the context is valid
     */
    private void startActivityIfPossible(Intent intent) {
        Context context = getContext();
        // Intents are dropped without notice when the view's context is not an Activity, since
        // they carry no NEW_TASK flag.
        if (context instanceof Activity) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Starts the ad refresh timer
     */
    private void startRefreshTimer() {
        // Fullscreen ads are loaded once and never refreshed.
        if (adSize.equals(RAdSize.FULLSCREEN.toAPI())) return;

        // Does nothing while a timer exists, so repeated focus gains do not stack timers. Delay 0
        // fires a request immediately, then every 60 s.
        if (refreshTimer == null) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    RakutenAdCommonView.this.requestAdInfo(); // Explicitly reference the outer class instance
                }
            };
            refreshTimer = new Timer();
            refreshTimer.schedule(timerTask, 0, refreshIntervalSeconds * 1000L);
        }
    }

    /**
     * Stops the ad refresh timer
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared for
            // startRefreshTimer or load to build a new one.
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    public RakutenAdViewListener getListener() {
        return listener;
    }

    public void setListener(RakutenAdViewListener listener) {
        this.listener = listener;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public Double getLocationlatitude() {
        return locationLatitude;
    }

    public void setLocationlatitude(Double locationlatitude) {
        this.locationLatitude = locationlatitude;
    }

    public Double getLocationlongitude() {
        return locationLongitude;
    }

    public void setLocationlongitude(Double locationlongitude) {
        this.locationLongitude = locationlongitude;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * load the ad
     */
    public void load() {
        // Re-reads app code, advertising ID and sign-in state so each load uses current values.
        initDefaults(getContext());

        if (adSize.equals(RAdSize.FULLSCREEN.toAPI())) {
            requestAdInfo();
            return;
        }

        // Unlike startRefreshTimer, this always replaces an existing timer, so calling load again
        // restarts the cycle with an immediate request.
        stopRefreshTimer();
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                RakutenAdCommonView.this.requestAdInfo(); // Explicitly reference the outer class instance
            }
        };
        refreshTimer.schedule(timerTask, 0, refreshIntervalSeconds * 1000L);
    }

    @Override
    public void onAdSDKResponse(String requestId, JSONObject response) {
        AdHttpClient c = (AdHttpClient) pendingRequests.get(requestId);

        if ((c != null)) {
            // The response is parsed before removal, and only AdInfo results load an ad, so
            // tracking responses end here.
            Object dataResponse = c.parseResponse(response);
            pendingRequests.remove(requestId);
            // ad info response
            if (dataResponse instanceof AdInfo) {
                loadAdFromInfo((AdInfo) dataResponse);
            }
        }
    }

    // methods for integrating activity lifecycle
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops refreshes once the view leaves the window, so no requests run for a removed ad.
        stopRefreshTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Refreshing pauses while the window lacks focus and resumes when focus returns, which
        // also fires an immediate request.
        if (hasWindowFocus) {
            startRefreshTimer();
        } else {
            stopRefreshTimer();
        }
    }
}
