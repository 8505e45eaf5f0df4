/*
 * Notification display types, each tied to the label used in serialized data.
 */
package reward.data;

import android.util.Log;

public enum DisplayType {
    MODAL("MODAL"),
    BANNER("BANNER"),
    /**
     * Its label is "NONE", so fromLabel("NODISPLAY") finds no match and reaches this value only
     * through the fallback.
     */
    NODISPLAY("NONE"),
    CUSTOM("CUSTOM"),
    BANNER50("BANNER_50"),
    BANNER250("BANNER_250");

    final String label;

    DisplayType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


    /**
     * Matches labels exactly and with case; an unknown or null label is logged and mapped to
     * NODISPLAY, so "BANNER_50" gives BANNER50 and "banner" gives NODISPLAY.
     */
    public static DisplayType fromLabel(String label) {
        DisplayType displayTypes[] = DisplayType.values();
        for (DisplayType displayType : displayTypes) {
            if (displayType.getLabel().equals(label)) return displayType;
        }
        Log.d("RewardSDK", "Unknown Type [" + label + "]. Return NON-DISPLAY");
        return DisplayType.NODISPLAY;
    }
}
