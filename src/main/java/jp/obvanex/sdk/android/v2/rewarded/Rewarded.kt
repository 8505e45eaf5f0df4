/*
 * Presents an IFullScreenAd as a rewarded ad. The static loadAd creates a FullScreenAd for the
 * request, wraps it in a Rewarded, and only then starts loading. Construction sets a load-callback
 * adapter carrying the caller's load callback, and each show call passes the ad its own
 * show-callback adapter.
 */
package jp.obvanex.sdk.android.v2.rewarded

import android.content.Context

import java.net.MalformedURLException

import jp.obvanex.sdk.android.v2.fullscreenad.FullScreenAd
import jp.obvanex.sdk.android.v2.fullscreenad.IFullScreenAd
import jp.obvanex.sdk.android.v2.request.MaioRequest

class Rewarded(
    private val fullScreenAd: IFullScreenAd,
    rewardedLoadCallback: IRewardedLoadCallback
) :
    IRewarded {
    /**
     * Runs while the object is built, so the load callback is set before the companion's loadAd
     * call begins loading.
     */
    init {
        val adapter = FullscreenAdLoadCallbackRewardedLoadCallbackAdapter(this)
        adapter.destination = rewardedLoadCallback
        fullScreenAd.setLoadCallback(adapter)
    }

    private val isReady: Boolean
        get() = fullScreenAd.isReady


    override fun show(context: Context, callback: IRewardedShowCallback?) {
        // Made anew on each show; the callback may be null and goes to the adapter's destination
        // as given.
        val adapter = FullscreenAdShowCallbackRewardedShowCallbackAdapter(this)
        adapter.destination = callback
        fullScreenAd.show(context, adapter)
    }


    companion object {
        /**
         * maio SDKのリワード広告を読み込む関数。
         *
         * @param request 広告を読み込むために必要なMaioRequestオブジェクトを指定します。
         * @param context コンテキストを指定します。
         * @param callback 広告読み込みの結果を受け取るコールバックを指定します。
         *
         * @return リワード広告を表すRewardedオブジェクトを返します。
         *
         * @see IRewarded
         */
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun loadAd(
            request: MaioRequest,
            context: Context,
            callback: IRewardedLoadCallback
        ): Rewarded {
            val fullScreenAd: IFullScreenAd = FullScreenAd(request)
            // Built first so the init block's setLoadCallback precedes fullScreenAd.loadAd.
            val rewarded = Rewarded(fullScreenAd, callback)
            fullScreenAd.loadAd(context, request)
            return rewarded
        }
    }
}
