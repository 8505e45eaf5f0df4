/*
 * Small string helpers for null or empty checks, truncation and Base64 character substitution.
 */
package app.core;

public abstract class TextUtil {
    public static String toUrlSafe(String base64) {
        return base64.replace("=", "-").replace("+", "_");
    }

    public static String truncate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        // Text longer than 10 keeps 9 characters, so 11 characters give 9, while exactly 10 is
        // returned whole.
        return text.length() > 10 ? text.substring(0, 9) : text;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
