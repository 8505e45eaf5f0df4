package jp.obvanex.sdk.android.v2.request

/**
 * An ad request for one zone; testMode asks for test ads.
 */
class MaioRequest(val zoneId: String, val testMode: Boolean)
