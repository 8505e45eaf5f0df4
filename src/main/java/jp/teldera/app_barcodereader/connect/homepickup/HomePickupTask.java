/*
 * Fetches the home pickup list by POSTing a JSON request to the configured endpoint and sorting
 * the returned items by their position. It then stores their item ids in the settings singleton
 * and reports back through a Listener. execute builds the request and enqueues it on OkHttp, whose
 * callback runs off the caller's thread. Outcomes are handed to the Handler, so Listener methods
 * run on the Handler's thread. Each call builds its own client and request and shares only the
 * handler and listener fields.
 */
package jp.teldera.app_barcodereader.connect.homepickup;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.HomePickupRequest;
import jp.teldera.app_barcodereader.model.json.response.HomePickupResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ホームピックアップ取得タスククラス
 */
public class HomePickupTask {

    /**
     * Callbacks run on the Handler's thread. onPostExecute carries no data because the sorted ids
     * have already been written to SettingsV4 before it is posted.
     */
    public interface Listener {
        void onPostExecute();
        void onError();
    }

    /**
     * Both fields are only read inside the posted runnables. With a null listener, every result is
     * dropped.
     */
    private final Handler handler;
    private final Listener listener;

    public HomePickupTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Returns right after enqueueing, and the result arrives later through the listener. An
     * exception while encoding the body or building the request skips the enqueue and falls
     * through to the onError post at the end.
     */
    public void execute() {
        try {
            HomePickupRequest post = new HomePickupRequest();
            post.platform = "1";
            RequestBody requestBody =
                    RequestBody.create(JSON.encode(post),
                            MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(ConnectConfig.URL_HOMEPICKUP_INFO)
                    .post(requestBody)
                    .build();

            // A new client is built per call with a 60-second connect timeout. Read and write
            // timeouts stay at OkHttp's defaults.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            // OkHttp calls onFailure or onResponse on its own worker thread, so results go through
            // handler.post rather than straight to the listener.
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
                    // The body is read fully inside try-with-resources so it is closed on every
                    // path. The status code is not looked at, so any readable body goes on to
                    // parsing.
                    byte[] bytes = null;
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
                        // The bytes become text with the platform default charset and are decoded
                        // as a JSON array. A parse error lands in the catch below and ends in
                        // onError.
                        HomePickupResponse[] s = JSON.decode(new String(bytes), HomePickupResponse[].class);
                        if (s != null && s.length > 0) {
                            // position順に並べて登録する
                            TreeMap sortedItems = new TreeMap<>();
                            // The TreeMap orders keys by their natural ordering, so positions 3,
                            // 1, 2 with ids c, a, b yield the list a, b, c. An item repeating a
                            // position replaces the earlier one, and a null position makes put
                            // throw, which ends in onError.
                            for (HomePickupResponse item : s) {
                                sortedItems.put(item.position, item.itemid);
                            }

                            // 設定に登録
                            try {
                                SettingsV4 settings = SettingsV4.getInstance();
                                // Settings are replaced only when at least one item came back. A
                                // null or empty array skips this and reports onError instead.
                                settings.setHomePickups(new ArrayList<>(sortedItems.values()));
                                settings.save();
                            }
                            catch (Exception e) {
                                // A failure to store or save is only printed, and onPostExecute is
                                // still posted afterwards.
                                e.printStackTrace();
                            }

                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute();
                                }
                            });
                            // Returning here keeps the fallback onError below from also being
                            // posted.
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
            // Once enqueued, reporting belongs to the callback, so this return skips the onError
            // post meant for setup failures.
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
