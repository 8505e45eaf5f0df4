package io.privonor.core.net

/**
 * Errors the server or the network caused; the code names the error by hash and ordinal.
 */
enum class ServerErrors(private val text: String?) : HashedError {
    FORBIDDEN("Invalid api key or disabled SDK"),
    MISMATCHED_SDK_HASH("Mismatched App ID and SDK hash"),
    FRAUDED_USER("Not available for this user"),
    ERROR_NETWORK_NO_HOST_FOR_URL("There is no host for the URL"),
    ERROR_NETWORK_DOWNLOADING_REQUEST("Unable to download a request"),
    ERROR_NETWORK_REQUEST_FAILED("The network request failed"),
    ERROR_NETWORK_REQUEST_FAILED_DUE_TO_VPN("The network request failed while a VPN is active"),
    ERROR_NETWORK_INVALID_URL("The URL is invalid"),
    ERROR_NETWORK_DOWNLOADING_ICON("Unable to download an icon"),
    ERROR_NETWORK_IMG_DATA_INACCESSIBLE("The image data is not accessible");

    override fun getMessage(): String? = text

    override fun getOrdinal(): Int = ordinal

    override fun computeHash(appId2: String): String = HashUtils.sha256Prefix(appId2)

    fun toErrorInfo(e: Exception): CampaignErrorInfo =
        CampaignErrorInfo(e, HashUtils.formatErrorCode(this, "PlaytimeServerException"))
}
