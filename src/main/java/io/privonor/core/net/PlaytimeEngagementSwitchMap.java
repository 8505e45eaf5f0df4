package io.privonor.core.net;

import io.privonor.sdk.studio.PlaytimeEngagementType;

// Ordinal lookup table used by switch statements over PlaytimeEngagementType.
public abstract class PlaytimeEngagementSwitchMap {
    public static final int[] $SwitchMap$io$privonor$sdk$studio$PlaytimeEngagementType;

    static {
        // Unlisted ordinals stay 0, so DEFAULT maps to 1 and ENGAGED to 2.
        int[] table = new int[PlaytimeEngagementType.values().length];
        // A constant missing at runtime is skipped rather than failing class loading.
        try {
            table[PlaytimeEngagementType.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[PlaytimeEngagementType.ENGAGED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$io$privonor$sdk$studio$PlaytimeEngagementType = table;
    }
}
