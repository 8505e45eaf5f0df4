/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public static final int ERROR_BN_LOAD_NO_FILL = 606;
    public static final int ERROR_RV_SHOW_CALLED_WRONG_STATE = 1023;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
