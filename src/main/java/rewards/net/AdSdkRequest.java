package rewards.net;

import app.cookie.CookieHelper;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for network requests.
 */
public abstract class AdSdkRequest {
    private final String name;
    public AdSdkRequest(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Convert the json string to json object.
     * @param json json string.
     * @return json object.
     */
    protected JSONObject parseJson(String json) {
        // On malformed JSON this reports code 0 through handleError and returns null, so callers
        // must check for null before using the result.
        try {
            return new JSONObject(json);
        } catch (final JSONException e) {
            handleError(0, "Response is wrong style");
        }
        return null;
    }

    /**
     * Add cookie to request header.
     * @param baseUrl url
     * @param headers headers.
     */
    protected void addCookieHeader(final URL baseUrl, final Map<String, String> headers) {
        final String cookieToSend = CookieHelper.getCookie(baseUrl.getProtocol() + "://" + baseUrl.getHost());
        headers.put("Cookie", cookieToSend);
    }

    /**
     * Saves the cookie that contains the rpga value and returns that value.
     * @param host host name.
     * @param cookies cookie data.
     * @return rpga value.
     */
    protected String extractRpgaCookie(final String host, final List<String> cookies) {
        // Returns the rpga value of the first cookie holding it, or null when cookies is null or
        // none holds it. Only that whole cookie string is stored under host.
        String rpga = null;
        if (cookies != null) {
            for (final String cookie : cookies) {
                // look for rpga
                final String[] split = cookie.split(";");
                boolean rpgaFound = false;
                for (final String s : split) {
                    final String[] keyValuePair = s.split("=");
                    if (keyValuePair.length > 1) {
                        final String key = keyValuePair[0];
                        if ("rpga".equals(key)) {
                            rpga = keyValuePair[1];
                            rpgaFound = true;
                        }
                    }
                    // Stop scanning the remaining attributes once rpga is found.
                    if (rpgaFound) {
                        break;
                    }
                }
                if (rpgaFound) {
                    CookieHelper.setCookie(host, cookie);
                    break;
                }
            }
        }
        return rpga;
    }

    /**
     * Handle error response.
     * @param code error code.
     * @param msg error message.
     */
    public abstract void handleError(final int code, final String msg);
}
