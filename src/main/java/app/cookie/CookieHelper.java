/*
 * Reads and writes WebView cookies through the platform CookieManager and builds the SDK's named
 * cookies. Every setter formats a "name=value; expires=GMT date; secure" string and goes through
 * setCookie, which flushes to storage after each write. The readers fetch the raw "k=v; k2=v2"
 * string for a URL and split it by hand. The secure flag for the ad-ID cookie comes from whether
 * the configured environment is not local.
 */
package app.cookie;

import android.content.Context;
import android.webkit.CookieManager;

import config.AppConfig;
import config.Environment;
import app.core.DateUtil;
import app.core.DebugLog;
import reward.settings.RewardPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;

public abstract class CookieHelper {
    /**
     * Flushing here persists each cookie at once instead of waiting for the manager's own sync.
     */
    public static void setCookie(String url, String string) {
        CookieManager mgr = CookieManager.getInstance();
        mgr.setCookie(url, string);
        flushCookies();
    }

    public static boolean hasCookieValue(String url, String value) {
        String cookies = getCookie(url);
        if (cookies != null) {
            // A match on either side of "=" counts, so both "a=rpga" and "rpga=1" are treated as
            // containing "rpga".
            for (String next : cookies.split(";")) {
                for (String current : next.trim().split("=")) {
                    if (current.equals(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getCookieValue(String url, String cookieKey) {
        String cookies = getCookie(url);
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                // Only the first two pieces are used, so "k=a=b" yields "a". A bare name with no
                // "=" is skipped, and the first matching key wins.
                String[] cookie = c.trim().split("=");
                if (cookie.length > 1) {
                    String key = cookie[0];
                    String val = cookie[1];
                    if (cookieKey.equals(key)) {
                        return val;
                    }
                }
            }
        }
        return null;
    }

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static String getCookieHeader(String url) {
        String header = getCookie(url);
        // A trailing separator is added, so "a=1; b=2" becomes "a=1; b=2;". Null and empty strings
        // are returned unchanged.
        if (header != null && !header.isEmpty() && !header.endsWith(";")) {
            header = header + ";";
        }
        return header;
    }

    public static boolean hasRpgaCookie(String url) {
        return hasCookieValue(url, "rpga");
    }

    public static boolean isRemoteEnvironment() {
        return AppConfig.getInstance().getEnvironment() != Environment.LOCAL;
    }

    public static void setAppCodeCookie(String hostName, String appCode, Date exp, boolean isSecure) throws UnsupportedEncodingException {
        // When not secure, the attribute is simply left blank after the last separator.
        String secureFragment = isSecure ? "secure" : "";
        // The app code is URL-encoded as UTF-8, so characters such as ";" or "=" in it cannot
        // break the cookie string.
        setCookie(hostName, String.format("appCode=%s; expires=%s; %s", new Object[]{URLEncoder.encode(appCode, "UTF-8"), DateUtil.formatGmt(exp), secureFragment}));
    }

    public static void clearRpgaCookie(String hostName, boolean isSecure) {
        // An expiry date of yesterday makes the browser drop the cookie
        Calendar cal = Calendar.getInstance();
        cal.add(5, -1);
        String secureFragment = isSecure ? "secure" : "";
        setCookie(hostName, String.format("rpga=%s; expires=%s; %s", new Object[]{"", DateUtil.formatGmt(cal.getTime()), secureFragment}));
    }

    public static void setRewardSdkVersionCookie(String hostName, Date exp, boolean isSecure) {
        String secureFragment = isSecure ? "secure" : "";
        setCookie(hostName, String.format("rewardsdkversion=%s; expires=%s; %s", new Object[]{RakutenReward.getInstance().getVersion(), DateUtil.formatGmt(exp), secureFragment}));
    }

    public static void setAdIdCookie(Context context) {
        String adId = RewardPrefs.getSdkAdId(context);
        // No cookie is written until an ad ID has been stored. The cookie then lasts one year from
        // now and is marked secure in every non-local environment.
        if (adId != null && !adId.isEmpty()) {
            AppConfig config = AppConfig.getInstance();
            setRewardAdIdCookie(config.getString("rewardhost"), adId, DateUtil.addOneYear(new Date()), isRemoteEnvironment());
        }
    }

    public static void flushCookies() {
        DebugLog.d("CookieHelper", "syncCookie");
        CookieManager.getInstance().flush();
    }

    private static void setRewardAdIdCookie(String hostName, String adId, Date exp, boolean isSecure) {
        String secureFragment = isSecure ? "secure" : "";
        setCookie(hostName, String.format("rewardadid=%s; expires=%s; %s", new Object[]{adId, DateUtil.formatGmt(exp), secureFragment}));
    }

    public static void setRewardHeaderCookie(String hostName, Date exp, boolean isSecure) {
        String secureFragment = isSecure ? "secure" : "";
        // The value written is the literal "true".
        setCookie(hostName, String.format("rewardheader=%s; expires=%s; %s", new Object[]{Boolean.valueOf(true), DateUtil.formatGmt(exp), secureFragment}));
    }
}
