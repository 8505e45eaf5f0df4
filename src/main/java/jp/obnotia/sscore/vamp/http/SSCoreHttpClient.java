package jp.obnotia.sscore.vamp.http;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import jp.obnotia.sscore.vamp.type.Result;

/**
 * [ja] HTTPリクエストを行うためのabstractなクラスです。<br>
 * 独自のクライアントを導入したい場合などは、このクラスのインスタンスを差し替えてください。
 * <p>
 * [en] This is an abstract class to perform HTTP requests.<br>
 * Please replace the instance of this class if you want to introduce the
 * client for yourself.
 * I.e. <code>client.sendRequest(request, listener)</code>
 */
public abstract class SSCoreHttpClient implements Serializable {

    /**
     * The result carries either a response or an SSCoreHttpException, never both.
     */
    public interface OnRequestCompleteListener {

        /** @hide */
        void onRequestComplete(@NonNull Result<SSCoreHttpResponse, SSCoreHttpException> result);
    }

    /**
     * [ja] リクエストを送信します。<br>
     * 非同期処理が行われるため、リクエストの完了時に呼び出す処理は
     * 引数の listener に渡してください。
     * <p>
     * [en] Sends a request asynchronously.<br>
     * Pass the callback as the argument
     * @param request     [ja] HTTPリクエスト
     * @param listener    [ja] リクエストの成否を通知するcallback
     * @see SSCoreHttpClient.OnRequestCompleteListener
     */
    @MainThread
    public abstract void sendRequest(@NonNull SSCoreHttpRequest request,
                                     @Nullable OnRequestCompleteListener listener);
}
