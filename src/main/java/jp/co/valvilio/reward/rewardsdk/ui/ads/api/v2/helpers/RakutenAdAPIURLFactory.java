/*
 * Builds the request URLs for the reward ad API: ad info, ad loading, click and impression. Three
 * of the four methods take host, port, endpoint path and platform segment from AppConfig and the
 * SDK version from the RakutenReward singleton, so both must be set up before any call.
 * getAdLoadUrl instead takes its host from the caller and sets no port. Optional query parameters
 * are added only when present, and each method returns UrlBuilder.build.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;

import app.errors.CryptoException;

import app.core.UrlValidator;

import app.core.TextUtil;

import config.AppConfig;

import http.UrlBuilder;

public class RakutenAdAPIURLFactory {

    /**
     * The path is endpoint, URL-encoded adType, SDK version, then platform, and size and the
     * current user's sign-in state are always sent as query parameters. locationId, latitude and
     * longitude are only checked for null, so an empty string is still sent; adId is also skipped
     * when it is empty.
     */
    public static String getAdInfoURL(String adType, String adSize, String locationId, String adId, String lat, String lon) throws CryptoException {
        UrlBuilder urlBuilder = new UrlBuilder()
                .setHost(AppConfig.getInstance().get("rewardadapihost"))
                .setPort(AppConfig.getInstance().get("rewardadapiport"))
                .addPathSegment(AppConfig.getInstance().get("rewardsdkadsdkinfov2"))
                .addPathSegment(UrlValidator.encode(adType))
                .addPathSegment(RakutenReward.getInstance().getVersion())
                .addPathSegment(AppConfig.getInstance().get("rewardadsdkplatform"))
                .addQueryParam("size", adSize)
                .addQueryParam("signin", String.valueOf(RakutenReward.getInstance().getUser().isSignin()));
        if (locationId != null) {
            urlBuilder.addQueryParam("locationId", locationId);
        }
        if (adId != null && !adId.isEmpty()) {
            urlBuilder.addQueryParam("adId", adId);
        }
        if (lat != null) {
            urlBuilder.addQueryParam("latitude", lat);
        }
        if (lon != null) {
            urlBuilder.addQueryParam("longitude", lon);
        }
        return urlBuilder.build();
    }


    public static String getAdLoadUrl(String host, String appCode, String adId, String locationId, boolean isSignedIn,
                                      String searchword, Map<String, String> params) throws CryptoException {

        // Values are encoded with UrlValidator.encode, appcode after TextUtil.toUrlSafe and
        // searchword after TextUtil.truncate. rewardsdkuser is written only when isSignedIn is
        // true, so its value is always the encoded "true".
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setHost(host);
        if (appCode != null) {
            urlBuilder.addQueryParam("appcode", UrlValidator.encode(TextUtil.toUrlSafe(appCode)));
        }
        if (!TextUtil.isEmpty(adId)) {
            urlBuilder.addQueryParam("adid", UrlValidator.encode(adId));
        }
        if (!TextUtil.isEmpty(locationId)) {
            urlBuilder.addQueryParam("locationid", UrlValidator.encode(locationId));
        }
        if (isSignedIn) {
            urlBuilder.addQueryParam("rewardsdkuser", UrlValidator.encode(String.valueOf(isSignedIn)));
        }

        if (!TextUtil.isEmpty(searchword)) {
            urlBuilder.addQueryParam("searchword", UrlValidator.encode(TextUtil.truncate(searchword)));
        }

        if (params != null) {
            // Extra parameters follow the map's iteration order, and their values are encoded but
            // their keys are passed as given.
            for (String key : params.keySet()) {
                urlBuilder.addQueryParam(key, UrlValidator.encode(params.get(key)));
            }
        }

        return urlBuilder.build();
    }

    /**
     * The whole url argument is encoded into one path segment between the click endpoint and the
     * SDK version. getImpressionAPIURL builds the same shape with the impression endpoint key.
     */
    public static String getClickAPIURL(String url) throws CryptoException {
        return new UrlBuilder()
                .setHost(AppConfig.getInstance().get("rewardadapihost"))
                .setPort(AppConfig.getInstance().get("rewardadapiport"))
                .addPathSegment(AppConfig.getInstance().get("rewardsdkadsdkclick"))
                .addPathSegment(UrlValidator.encode(url))
                .addPathSegment(RakutenReward.getInstance().getVersion()).
                        addPathSegment(AppConfig.getInstance().get("rewardadsdkplatform")).build();
    }


    public static String getImpressionAPIURL(String url) throws CryptoException {
        return new UrlBuilder()
                .setHost(AppConfig.getInstance().get("rewardadapihost"))
                .setPort(AppConfig.getInstance().get("rewardadapiport"))
                .addPathSegment(AppConfig.getInstance().get("rewardsdkadsdkimpression"))
                .addPathSegment(UrlValidator.encode(url))
                .addPathSegment(RakutenReward.getInstance().getVersion()).
                        addPathSegment(AppConfig.getInstance().get("rewardadsdkplatform")).build();
    }
}
