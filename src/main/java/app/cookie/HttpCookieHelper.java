/*
 * Puts cookies into the JVM-wide java.net cookie store, either from a given value or by copying
 * one out of the WebView cookie jar through CookieHelper. Nothing happens when the default handler
 * is not a java.net CookieManager.
 */
package app.cookie;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;

public abstract class HttpCookieHelper {
    public static void addHttpCookie(URL url, String key, String value, boolean isSecure) {
        CookieManager cookieManager;
        CookieHandler handler = CookieManager.getDefault();
        if (handler instanceof CookieManager) {
            cookieManager = (CookieManager) handler;
        } else {
            return;
        }
        CookieStore store = cookieManager.getCookieStore();
        try {
            HttpCookie cookie = new HttpCookie(key, value);
            cookie.setSecure(isSecure);
            // 31536000 seconds is 365 days. Path "/" covers the whole host, and HttpOnly hides the
            // cookie from page scripts.
            cookie.setMaxAge(31536000L);
            cookie.setPath("/");
            cookie.setHttpOnly(true);
            // Any exception here, such as from a URL that cannot become a URI, is swallowed, and
            // the cookie is then not stored.
            store.add(url.toURI(), cookie);
        } catch (Exception e) {
        }
    }

    // Copies a WebView cookie into the default java.net cookie store
    public static void addCookieForUrl(String url, String key, boolean isSecure) {
        String cookies = CookieHelper.getCookie(url);
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] cookie = c.trim().split("=");
                if (cookie.length > 1) {
                    String k = cookie[0];
                    String val = cookie[1];
                    if (key.equals(k)) {
                        try {
                            // Only the first cookie whose name matches is copied. A malformed URL
                            // ends the search quietly.
                            addHttpCookie(new URL(url), key, val, isSecure);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
