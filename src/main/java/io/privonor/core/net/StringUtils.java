/*
 * Helpers for null or zero-length strings; a string of only spaces counts as non-empty in both.
 */
package io.privonor.core.net;

public abstract class StringUtils {
    public static final String emptyToNull(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        return str;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
