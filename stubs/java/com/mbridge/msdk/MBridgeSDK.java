/* Stand-in for the Mintegral SDK (com.mbridge.msdk, not served here): keeps the consent and do-not-track flags it is given. */
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {
    private int consentStatus = -1;
    private boolean doNotTrack;

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
        doNotTrack = status;
    }

    public boolean getDoNotTrackStatus() {
        return doNotTrack;
    }
}
