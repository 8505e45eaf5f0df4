/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

public class AdSlotConfig {
    public final String slotId;

    public AdSlotConfig(String slotId) {
        this.slotId = slotId;
    }
}
