/*
 * Classifies URLs as image, script or video purely from their text, and supplies a fixed brand
 * color; the extension lists are rebuilt on each call.
 */
package app.core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

public abstract class MediaUtil {

    private static List getScriptExtensions() {
        final List extensions = new ArrayList(); // NOSONAR
        extensions.add(".css");
        extensions.add(".js");
        return extensions;
    }

    private static List getImageExtensions() {
        final List extensions = new ArrayList(); // NOSONAR
        extensions.add(".png");
        extensions.add(".jpg");
        extensions.add(".jpeg");
        extensions.add(".gif");
        return extensions;
    }

    public static int getBrandColor() {
        // Opaque dark gray, 0xFF292929 as an ARGB int.
        return Color.rgb(41, 41, 41);
    }

    public static boolean isVideo(String url) {
        // Case-sensitive substring test, so ".mp4" anywhere matches, query string included; url
        // must be non-null.
        return url.contains(".mp4") || url.contains(".webm");
    }

    public static boolean isImage(String url) {
        // Lowercasing lets ".PNG" match, but endsWith means "a.png?v=1" does not.
        String checkUrl = url.toLowerCase();

        final List extensions = getImageExtensions();
        for (Object o : extensions) {
            String extension = (String) o;
            if (checkUrl.endsWith(extension)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isScript(String url) {
        String checkUrl = url.toLowerCase();

        final List extensions = getScriptExtensions();
        for (Object o : extensions) {
            String extension = (String) o;
            if (checkUrl.endsWith(extension)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsCookieName(String url) {
        // The configured "rgcookie" value is matched as a plain substring anywhere in the URL.
        return url.contains(AppConfig.getInstance().getValue("rgcookie"));
    }
}
