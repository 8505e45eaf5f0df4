/*
 * Unregisters a panel by sending a GET to the unregister URL that GMOResearchFragment builds from
 * the context and panel id. The raw response text is passed to the Listener. The request is
 * enqueued from the calling thread, and OkHttp reads the body on its worker thread. The outcome is
 * posted through the Handler, so the Listener runs on that handler's Looper thread. Nothing in the
 * body is parsed, so any readable reply counts as success.
 */
package jp.teldera.app_barcodereader.connect.gmoresearch;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.fragment.GMOResearchFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GMOResearchDeleteTask {
    private final Handler handler;
    private final Listener listener;
    public GMOResearchDeleteTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }
    public void execute(final Context context, final String panelId) {
        try {
            String url = GMOResearchFragment.getUnregisterUrl(context, panelId);
            // panelId is used only to build this URL; a null result aborts through the outer catch
            // before any request is made.
            if (url == null)
                throw new Exception("url is null");

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // A fresh client per call, with only the connect timeout raised.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS) // タイムアウト
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    try (ResponseBody respBody = response.body()) {
                        if (respBody != null) {
                            data = respBody.bytes();
                        }
                    } catch (IOException e) {
                        // A body read error is handed to onFailure, which posts onError.
                        onFailure(call, e);
                        return;
                    }
                    if (data == null) {
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }
                    try {
                        // Decoded with the platform default charset, UTF-8 on Android; the HTTP
                        // status is not checked, so an error reply's text also reaches
                        // onPostExecute.
                        final String responseModel = new String(data);
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onPostExecute(responseModel);
                            }
                        });
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Synchronous failures, including the null URL, are reported on the handler thread
            // like network errors.
            ex.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }

    /**
     * onPostExecute receives the unparsed response text; interpreting it is up to the implementer.
     */
    public interface Listener {
        void onPostExecute(String response);
        void onError();
    }
}
