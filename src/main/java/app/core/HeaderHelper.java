/*
 * Builds HTTP header maps for reward backend requests. The Cookie header comes from CookieHelper
 * for a host looked up in AppConfig. An app-id header, the Base64 of the package name plus a
 * timestamp, is added whenever RewardController knows a package. getPayloadHeaders also adds a
 * payload that Signer builds from the package, a UTC minute timestamp, the device id and the
 * request path. If building that payload fails, the header is left out.
 */
package app.core;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import config.AppConfig;
import app.cookie.CookieHelper;
import app.reward.action.RewardAppInfo;
import app.signing.Signer;
import reward.core.RewardController;
import reward.settings.RewardPrefs;

public abstract class HeaderHelper {

    private static Map buildHeaders(String type) {
        // type is an AppConfig key choosing which host's cookies are sent.
        final String host = AppConfig.getInstance().getValue(type);
        final String cookie = CookieHelper.getCookieHeader(host);

        Map headers = new HashMap(); // NOSONAR
        headers.put("Cookie", cookie);
        headers.put("Content-Type", "application/json");

        String appHeader = getAppIdHeader();
        if (appHeader != null) {
            headers.put("X-RakutenRewardApp", appHeader);
        }

        return headers;
    }

    public static Map getApiHeaders() {
        return buildHeaders("rewardhost");
    }

    public static Map getBasicHeaders() {
        Map headers = new HashMap(); // NOSONAR
        String appHeader = getAppIdHeader();
        if (appHeader != null) {
            headers.put("X-RakutenRewardApp", appHeader);
        }
        return headers;
    }

    private static String getAppIdHeader() {
        final String appPackage = RewardController.getInstance().getAppPackage();
        // A null or empty package means no app-id header in any map built here.
        if (appPackage == null || appPackage.isEmpty()) { return null; }
        Log.d("RewardSDKWeb", appPackage);
        // Package, a dash, then local time as 14 digits plus zone offset; NO_WRAP keeps the Base64
        // on one line, as a header value needs.
        final String rpiVal = appPackage + "-" + DateUtil.formatWithZone(new Date());
        return Base64.encodeToString(rpiVal.getBytes(), Base64.NO_WRAP);
    }

    public static Map getRakutenHeaders() {
        return buildHeaders("rakutenurl");
    }

    public static Map getPayloadHeaders(String path) {
        Map headers = getApiHeaders();
        final String payload = buildPayload(path);
        // Falls back to the plain API headers, so callers always receive a map.
        if (payload == null || payload.isEmpty()) { return headers; }

        DebugLog.d("HeaderHelper", "Payload: " + payload);
        headers.put("X-RakutenRewardPayload", payload);
        return headers;
    }

    private static String buildPayload(String path) {
        final String appPackage = RewardController.getInstance().getAppPackage();
        if (appPackage == null || appPackage.isEmpty()) { return null; }

        try {
            Date curDate;
            if (RewardPrefs.getCachedFlag()) {
                Calendar calendar = Calendar.getInstance();
                // With the cached flag set, the timestamp is taken three hours before now;
                // formatMinute then renders it in UTC to the minute.
                calendar.add(Calendar.HOUR, -3);
                curDate = calendar.getTime();
            } else {
                curDate = new Date();
            }
            String timestamp = DateUtil.formatMinute(curDate);

            RewardAppInfo deviceInfo = RewardAppInfo.getInstance((Context) null);
            String deviceId = deviceInfo.getDeviceId();

            return Signer.sign(appPackage + "," + timestamp,
                    path + "/" + deviceId,
                    path);
        } catch (Exception e) {
            // Any failure, signing included, yields null, so getPayloadHeaders sends no payload
            // header.
            return null;
        }
    }
}
