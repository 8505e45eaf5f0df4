/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

public enum FiveAdErrorCode {
    INVALID_STATE, SUPPRESSED, NO_AD
}
