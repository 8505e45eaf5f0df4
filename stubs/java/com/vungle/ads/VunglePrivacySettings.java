/* Stand-in for the Vungle (Liftoff) SDK's privacy settings (com.vungle:vungle-ads, not served here): the flag it is given goes nowhere here. */
package com.vungle.ads;

public final class VunglePrivacySettings {
    private VunglePrivacySettings() {}

    public static void setCCPAStatus(boolean optIn) {}
}
