/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NETWORK_ERROR, NO_CACHED_AD, NO_FILL, BAD_APP_ID, STORAGE_ERROR, INTERNAL_ERROR, UNSUPPORTED_OS_VERSION,
    INVALID_STATE, BAD_SLOT_ID, SUPPRESSED, CONTENT_UNAVAILABLE, PLAYER_ERROR, NO_AD
}
