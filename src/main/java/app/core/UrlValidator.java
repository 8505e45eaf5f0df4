/*
 * Classifies URLs handled by the reward screens. Reward backend pages are matched either by prefix
 * against the configured reward host or by exact equality with a URL that UrlBuilder assembles
 * from host, port and a configured path. When UrlBuilder throws CryptoException, the failure is
 * logged and counted as no match. Scheme checks are plain string prefixes.
 */
package app.core;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import config.AppConfig;
import app.errors.CryptoException;
import http.UrlBuilder;

public abstract class UrlValidator {

    public static String encode (String text) {
        try {
            // Form encoding turns spaces into "+", not %20; Java always supports UTF-8, so the
            // empty fallback is not reached.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isClaimUrl(String url) {
        // Both parts read AppConfig: a prefix test on the host and a substring test anywhere for
        // the claim path.
        return url != null &&
                url.startsWith(AppConfig.getInstance().getValue("rewardhost")) &&
                url.contains(AppConfig.getInstance().getValue("rewardclaimpoint"));
    }

    public static boolean isSettingUrl(String url) {
        String validUrl;
        try {
            validUrl = new UrlBuilder()
                    .setHost(AppConfig.getInstance().getValue("rewardhost"))
                    .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(AppConfig.getInstance().getValue("rewardsetting"))
                    .build();
        } catch (CryptoException e) {
            Log.w("URLValidation", "Setting URL is invalid");
            return false;
        }

        // Exact string match, so an added query string, fragment or trailing slash makes this
        // false.
        return validUrl.equals(url);
    }

    public static boolean isRewardHomeUrl(String url) {
        String validUrl;
        try {
            validUrl = new UrlBuilder()
                    .setHost(AppConfig.getInstance().getValue("rewardhost"))
                    .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(AppConfig.getInstance().getValue("rewardhomehash"))
                    .build();
        } catch (CryptoException e) {
            Log.w("URLValidation", "Reward home URL is invalid");
            return false;
        }

        // Adds a host-prefix test before the exact comparison.
        return isRewardHostUrl(url) && validUrl.equals(url);
    }

    public static boolean isPointHistoryUrl(String url) {
        String validUrl;
        try {
            validUrl = new UrlBuilder()
                    .setHost(AppConfig.getInstance().getValue("rewardhost"))
                    .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(AppConfig.getInstance().getValue("rewardpointhistory"))
                    .build();
        } catch (CryptoException e) {
            Log.w("URLValidation", "Point history URL is invalid");
            return false;
        }

        // Same exact-match rule as the settings URL.
        return validUrl.equals(url);
    }

    public static boolean isAdUrl(String url) {
        String validUrl;
        try {
            validUrl = new UrlBuilder()
                    .setHost(AppConfig.getInstance().getValue("rewardhost"))
                    .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(AppConfig.getInstance().getValue("rewardads"))
                    .build();
        } catch (CryptoException e) {
            Log.w("URLValidation", "Ad URL is invalid");
            return false;
        }

        return validUrl.equals(url);
    }

    public static boolean isPlayStoreUrl(String url) {
        // url must be non-null; only an https address with this prefix matches.
        return url.startsWith("https://play.google.com/");
    }

    public static boolean isIntentUrl(String url) {
        return url != null && url.startsWith("intent:");
    }

    public static boolean isExternalUrl(String url) {
        // True for any other scheme, e.g. "market:" or "mailto:"; anything starting with "http" or
        // "about" is excluded, and null or empty gives false.
        return url != null &&
            !"".equals(url) &&
            !url.startsWith("file:") &&
            !url.startsWith("intent:") &&
                !url.startsWith("http") &&
                !url.startsWith("https") &&
                !url.startsWith("about");
    }

    public static boolean isRewardHostUrl(String url) {
        return url != null && url.startsWith(AppConfig.getInstance().getValue("rewardhost"));
    }

    public static String substringAfter(String input, String dropBefore) {
        // Uses the first occurrence only: "a/b/c" with "/" gives "b/c", and no match gives null.
        int pos = input.indexOf(dropBefore);
        return pos >= 0 ? input.substring(pos + dropBefore.length()) : null;
    }
}
