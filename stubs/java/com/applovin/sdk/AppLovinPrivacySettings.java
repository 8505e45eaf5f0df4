/* Stand-in for the AppLovin SDK's privacy settings (the served com.applovin:applovin-sdk versions lack the one-argument setters the app calls): the flags go nowhere here. */
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent) {}

    public static void setDoNotSell(boolean value) {}
}
