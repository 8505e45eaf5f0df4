/*
 * Holds a zone ID and test-mode flag and turns them into a MaioRequest on each build call.
 */
package jp.obnotia.vamp.mediation.maio

import jp.obvanex.sdk.android.v2.request.MaioRequest

/**
 * MaioRequestの生成を行うクラス
 */
class MaioRequestBuilder(@JvmField val zoneId: String, @JvmField val testMode: Boolean) {
    fun build(): MaioRequest {
        return MaioRequest(zoneId, testMode)
    }
}
