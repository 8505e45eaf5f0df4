/* Stand-in for the Moloco SDK's privacy holder (com.moloco.sdk, not served here): keeps the settings it is given. */
package com.moloco.sdk.publisher.privacy;

public final class MolocoPrivacy {
    private static PrivacySettings privacySettings = new PrivacySettings(null, null, null);

    private MolocoPrivacy() {}

    public static void setPrivacy(PrivacySettings settings) {
        privacySettings = settings;
    }

    public static PrivacySettings getPrivacySettings() {
        return privacySettings;
    }

    public static final class PrivacySettings {
        public final Boolean isUserConsent;
        public final Boolean isAgeRestrictedUser;
        public final Boolean isDoNotSell;

        public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
            this.isUserConsent = isUserConsent;
            this.isAgeRestrictedUser = isAgeRestrictedUser;
            this.isDoNotSell = isDoNotSell;
        }
    }
}
