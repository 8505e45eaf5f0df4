package io.privonor.core.net

import io.privonor.sdk.PlaytimeException

/**
 * Errors the SDK found on the device side (codes 801 to 826 of BackendException).
 */
enum class ClientErrorType(private val text: String) {
    DEVICE_ERROR_CODE("Device error"),
    TOS_OBJECT_NULL("The terms of service are missing"),
    CHECK_SUM_NOT_MATCH("The checksums do not match"),
    INIT_JSON_EXCEPTION("The init response could not be read"),
    GENERAL_JSON_EXCEPTION("A response could not be read"),
    OTHER_ERROR_CODE("Other error"),
    NO_RESPONSE("No response"),
    CHECK_SUM_ALGORITHM("The checksum algorithm is not available"),
    UNABLE_TO_UNZIP_BUNDLE("Unable to unzip the bundle"),
    ERROR_EVENT_REQUEST("The event request failed"),
    ERROR_USAGE_HISTORY_REQUEST("The usage history request failed"),
    ERROR_USER_APP_LIST_REQUEST("The app list request failed"),
    ERROR_USER_APP_USAGE_REQUEST("The app usage request failed"),
    ERROR_PROFILE_REQUEST("The profile request failed"),
    ERROR_PAYOUT_REQUEST("The payout request failed"),
    ERROR_DIAGNOSTIC_REQUEST("The diagnostic request failed"),
    ERROR_DIAGNOSTIC_DATA_REQUEST("The diagnostic data request failed"),
    ERROR_VIEW_CLICK_REQUEST("The view click request failed"),
    ERROR_FAILED_CLICK_REQUEST("The click request failed"),
    ERROR_NO_CAMPAIGN_AVAILABLE("No campaign is available"),
    ERROR_WITH_ARGUMENT("An argument is invalid"),
    ERROR_DOWNLOADING_REQUEST("The download failed"),
    ERROR_USER_APP_LIST_IS_EMPTY("The app list is empty"),
    ERROR_CLICK_URL_AND_CREATIVE_SET_UUID_IS_NULL("Click URL and creative set are missing"),
    ERROR_NOT_A_PARTNER_APP("The app is not a partner app"),
    ERROR_NO_HOST_FOR_URL("There is no host for the URL");

    fun toException(e: Exception): PlaytimeException =
        PlaytimeException("${HashUtils.sha256Prefix("PlaytimeClientException")}-$ordinal: $text", e)
}
