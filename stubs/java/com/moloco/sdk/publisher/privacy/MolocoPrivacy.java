/* Stand-in for the Moloco SDK's privacy holder (com.moloco.sdk, not served here): the settings it is given go nowhere here. */
package com.moloco.sdk.publisher.privacy;

public final class MolocoPrivacy {
    private MolocoPrivacy() {}

    public static void setPrivacy(PrivacySettings settings) {}

    public static final class PrivacySettings {
        public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {}
    }
}
