/* Stand-in for the Vungle (Liftoff) SDK's privacy settings (com.vungle:vungle-ads, not served here): keeps the flag it is given. */
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static Boolean ccpaStatus;

    private VunglePrivacySettings() {}

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }

    public static Boolean getCCPAStatus() {
        return ccpaStatus;
    }
}
