/* Stand-in for the Mintegral SDK (com.mbridge.msdk, not served here): the flags it is given go nowhere here. */
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {
    public void setConsentStatus(Context context, int status) {}

    public void setDoNotTrackStatus(Context context, boolean status) {}
}
