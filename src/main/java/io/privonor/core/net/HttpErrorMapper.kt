/*
 * Turns a response code and the exception from a failed request into a CampaignErrorInfo. Codes
 * 403 and 702 look further into the exception: 403 tests its message, and 702 tests its cause and
 * the VPN state. The other listed codes map straight to a ServerErrors entry. Any unlisted code
 * gets a generic message that carries the code.
 */
package io.privonor.core.net

import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

internal object HttpErrorMapper {
    @JvmStatic
    fun mapHttpError(responseCode: Int, ex: Exception): CampaignErrorInfo {
        // For example, 500 is unlisted, so it yields "A server error occurred (HTTP 500)" and
        // keeps ex.
        return when (responseCode) {
            403 -> {
                handleForbiddenError(ex)
            }

            406 -> {
                ServerErrors.FRAUDED_USER.toErrorInfo(ex)
            }

            // Codes 700 to 705 lie outside the HTTP status range, and each maps to its own network
            // error entry.
            700 -> {
                ServerErrors.ERROR_NETWORK_NO_HOST_FOR_URL.toErrorInfo(ex)
            }

            701 -> {
                ServerErrors.ERROR_NETWORK_DOWNLOADING_REQUEST.toErrorInfo(ex)
            }

            702 -> {
                handleNetworkRequestError(ex)
            }

            703 -> {
                ServerErrors.ERROR_NETWORK_INVALID_URL.toErrorInfo(ex)
            }

            704 -> {
                ServerErrors.ERROR_NETWORK_DOWNLOADING_ICON.toErrorInfo(ex)
            }

            705 -> {
                ServerErrors.ERROR_NETWORK_IMG_DATA_INACCESSIBLE.toErrorInfo(ex)
            }

            else -> CampaignErrorInfo(
                ex,
                "A server error occurred (HTTP $responseCode)"
            )
        }
    }

    private fun handleForbiddenError(throwable: Exception): CampaignErrorInfo {
        // This is a case-sensitive substring test, and a null message counts as no match, so it
        // falls to FORBIDDEN.
        return if (throwable.message?.contains("Mismatched App ID and SDK hash") == true) {
            CampaignErrorInfo(
                throwable, HashUtils.formatErrorCode(
                    ServerErrors.MISMATCHED_SDK_HASH,
                    "PlaytimeServerException"
                )
            )
        } else {
            CampaignErrorInfo(
                throwable, HashUtils.formatErrorCode(
                    ServerErrors.FORBIDDEN,
                    "PlaytimeServerException"
                )
            )
        }
    }

    /**
     * Handle network request failure.
     * While a VPN is active, an UnknownHostException or SSLHandshakeException cause
     * is reported as a VPN-related failure.
     */
    private fun handleNetworkRequestError(throwable: Exception): CampaignErrorInfo {
        // The VPN entry needs both an active VPN and a direct cause of one of the two types;
        // deeper causes are not checked.
        return if (ServiceLocator.getVpnDetector().isVpnConnected() && (throwable.cause is UnknownHostException || throwable.cause is SSLHandshakeException)) {
            CampaignErrorInfo(
                throwable, HashUtils.formatErrorCode(
                    ServerErrors.ERROR_NETWORK_REQUEST_FAILED_DUE_TO_VPN,
                    "PlaytimeServerException"
                )
            )
        } else {
            ServerErrors.ERROR_NETWORK_REQUEST_FAILED.toErrorInfo(throwable)
        }
    }
}
