/* Stand-in for the AppLovin SDK's privacy settings (the served com.applovin:applovin-sdk versions lack the one-argument setters the app calls): keeps the flags it is given. */
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    private static Boolean doNotSell;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent() {
        return Boolean.TRUE.equals(hasUserConsent);
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static boolean isDoNotSell() {
        return Boolean.TRUE.equals(doNotSell);
    }
}
