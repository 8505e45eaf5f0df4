/*
 * Presents an IFullScreenAd as an interstitial ad. The static loadAd builds a FullScreenAd from
 * the request, wraps it in an Interstitial, then starts loading. The constructor registers a
 * load-callback adapter holding the caller's load callback, and show hands the ad a new
 * show-callback adapter on each call.
 */
package jp.obvanex.sdk.android.v2.interstitial

import android.content.Context

import java.net.MalformedURLException

import jp.obvanex.sdk.android.v2.fullscreenad.FullScreenAd
import jp.obvanex.sdk.android.v2.fullscreenad.IFullScreenAd
import jp.obvanex.sdk.android.v2.request.MaioRequest

class Interstitial(
    private val fullScreenAd: IFullScreenAd,
    interstitialLoadCallback: IInterstitialLoadCallback
) :
    IInterstitial {
    /**
     * Runs during construction, so the load callback is already set on fullScreenAd before loadAd
     * starts loading.
     */
    init {
        val adapter = FullscreenAdLoadCallbackInterstitialLoadCallbackAdapter(this)
        adapter.destination = interstitialLoadCallback
        fullScreenAd.setLoadCallback(adapter)
    }

    private val isReady: Boolean
        get() = fullScreenAd.isReady

    override fun show(context: Context, callback: IInterstitialShowCallback?) {
        // A fresh adapter is made for every show call; a null callback is stored as the adapter's
        // destination unchanged.
        val adapter = FullscreenAdShowCallbackInterstitialShowCallbackAdapter(this)
        adapter.destination = callback
        fullScreenAd.show(context, adapter)
    }

    companion object {
        /**
         * maio SDKのインタースティシャル広告を読み込む関数
         *
         * @param request 広告を読み込むために必要なMaioRequestオブジェクトを指定します。
         * @param context コンテキストを指定します。
         * @param callback 広告を読み込む結果を受け取るコールバックを指定します。
         *
         * @return インタースティシャル広告を表すInterstitialオブジェクトを返します。
         *
         */
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun loadAd(
            request: MaioRequest,
            context: Context,
            callback: IInterstitialLoadCallback
        ): Interstitial {
            val fullScreenAd: IFullScreenAd = FullScreenAd(request)
            // Constructed before loading starts so that setLoadCallback in the init block runs
            // before fullScreenAd.loadAd.
            val interstitial = Interstitial(fullScreenAd, callback)
            fullScreenAd.loadAd(context, request)
            return interstitial
        }
    }
}
