/*
 * Downloads an image with a GET to the given URL and hands the decoded Bitmap, or an error, to a
 * Listener. execute builds the request and enqueues it on OkHttp. The callback runs on a worker
 * thread: it reads the whole body, decodes it with BitmapFactory, and posts the outcome through
 * the Handler so Listener methods run on the Handler's thread.
 */
package jp.teldera.app_barcodereader.connect.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 画像ダウンロードタスククラス
 */
public class ImageDownloadTask {

    public interface Listener {
        void onPostExecute(Bitmap bitmap);
        void onError();
    }

    /**
     * Both fields are only read inside posted runnables. With a null listener, results are
     * dropped.
     */
    private final Handler handler;
    private final Listener listener;

    public ImageDownloadTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * An unparseable or null url makes Request.Builder throw. That is caught at the end and
     * reported as onError without any network call.
     */
    public void execute(String url) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // Each call gets its own client with a 60-second connect timeout.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = null;
                    // try-with-resources closes the body on every path. The status code is not
                    // checked, so any readable body is passed on to decoding.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            bytes = responseBody.bytes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bytes == null) {
                        // A missing or unreadable body goes to onFailure, which posts onError.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }
                    try {
                        // decodeByteArray returns null for bytes it cannot decode, including an
                        // empty body. That case falls through to the onError post below.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        if (bitmap != null) {
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(bitmap);
                                }
                            });
                            // Returning keeps the fallback onError below from also being posted.
                            return;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }
            });
            // After enqueueing, the callback does all reporting, so this return skips the onError
            // meant for setup failures.
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        handler.post(() -> {
            if (listener != null) {
                listener.onError();
            }
        });
    }

}
