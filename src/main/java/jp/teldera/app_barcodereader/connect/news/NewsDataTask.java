/*
 * Fetches the news list from the server on a background thread and hands the result to the
 * listener through the given Handler. With skip on, execute first asks the revision endpoint
 * whether anything changed, comparing with the revision stored in SettingsV4. getData then
 * compares the fetched entries with the news JSON saved from the last fetch, and returns null when
 * no new entry appears. The entries that remain are filtered by language and sorted by their
 * numeric order. Any exception on the worker thread ends in onError; otherwise onPostExecute
 * receives either a list or null.
 */
package jp.teldera.app_barcodereader.connect.news;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.NewsRequest;
import jp.teldera.app_barcodereader.model.json.response.NewsResponse;
import jp.teldera.app_barcodereader.model.json.response.NewsRevResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogicUtil;

import net.arnx.jsonic.JSON;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * サーバーからニュースとリビジョンチェックを取得可能とするクラス
 */
public class NewsDataTask {
    /**
     * May be null: every callback checks it before use.
     */
    private final Listener listener;
    /**
     * Never checked for null, so it must be supplied; all listener calls are posted through it.
     */
    private final Handler handler;

    /**
     * Both callbacks run on the handler's thread. onPostExecute can receive null for "nothing new"
     * or "no data", or an empty list when no entry matches the device language.
     */
    public interface Listener {
        void onPostExecute(final List<NewsResponse> resultList);

        void onError();
    }

    /**
     * コンストラクタ
     *
     * @param handler コールバックを実行するハンドラ
     * @param listener コールバックリスナー
     */
    public NewsDataTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * ニュースの取得とリビジョンチェックを開始する
     *
     * @param is_skip 取得データが前回と同じ場合にnullをコールバックする場合は、true、そうでない場合はfalseを指定
     */
    public void execute(final boolean is_skip) {
        // Each call submits to a new single-thread executor, so the synchronous network calls stay
        // off the caller's thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                boolean is_exec = true;
                if (is_skip) {
                    // With skip on, news is fetched only when the server reports a revision
                    // different from the stored one.
                    is_exec = checkRevision();
                }

                if (is_exec) {
                    // ニュースの取得
                    final List<NewsResponse> resultList = getData(is_skip);
                    // resultList can still be null here, if getData found nothing new or the
                    // server sent an empty array.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onPostExecute(resultList);
                        }
                    });
                } else {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onPostExecute(null);
                        }
                    });
                }
            } catch (Exception e) {
                // Catches IOExceptions from either request and runtime errors from JSON decoding
                // or settings access.
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }
        });
    }

    /**
     * リビジョンチェック
     *
     * @return true:更新あり
     * @throws IOException 通信エラー
     */
    private boolean checkRevision() throws IOException {
        // Stays false on the first run, and when the server revision is missing or unchanged.
        boolean is_exec = false;
        // First run: the stored revision is null, so it is set to "" and false is returned without
        // contacting the server, and execute calls back with null. On the next call "" differs
        // from any non-empty server revision, so news is fetched then.
        if (SettingsV4.getInstance().getNews_revision() == null) {
            try {
                // 初回の場合
                SettingsV4.getInstance().setNews_revision("");
                SettingsV4.getInstance().save();
            } catch (Exception e) {
                // A failed save is only printed; the method still returns false.
                e.printStackTrace();
            }
        } else {
            NewsRequest newsRequest = new NewsRequest();
            final User user = User.getInstance();
            newsRequest.iconitId = user.getIconitId();
            newsRequest.platform = "1";     // Androidのみ

            final RequestBody requestBody = RequestBody.create(
                    JSON.encode(newsRequest),
                    MediaType.parse("application/json; charset=utf-8")
            );

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_NEWSREV)
                    .post(requestBody)
                    .build();

            byte[] responseData = null;
            // Synchronous call; try-with-resources closes the response, and the body is also
            // closed in the finally block below.
            try (Response response = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .execute()) {
                final ResponseBody responseBody = response.body();
                try {
                    if (responseBody != null) {
                        responseData = responseBody.bytes();
                    }
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }

            // Null only when the response had no body at all.
            if (responseData == null) {
                throw new IOException("response data is null");
            }

            // Decoded with the platform default charset, which is UTF-8 on Android.
            final String responseText = new String(responseData);
            final NewsRevResponse newsRevResponse = JSON.decode(responseText, NewsRevResponse.class);
            // A missing, null or empty rev counts as no update and leaves the stored revision as
            // it is.
            if (newsRevResponse != null && newsRevResponse.rev != null && !newsRevResponse.rev.isEmpty()) {
                // Example: stored "12" and server "13" gives true and stores "13"; server "12"
                // again gives false.
                if (!newsRevResponse.rev.equals(SettingsV4.getInstance().getNews_revision())) {
                    is_exec = true;

                    // The new revision is saved before getData runs. If that fetch then fails, the
                    // next skip check sees the same revision and returns false.
                    try {
                        // リビジョンが変更されている場合
                        // 現在のリビジョンを保存
                        SettingsV4.getInstance().setNews_revision(newsRevResponse.rev);
                        SettingsV4.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return is_exec;
    }

    /**
     * ニュースデータの取得
     *
     * @param is_skip 取得データが前回と同じ場合にnullをコールバックする場合は、true、そうでない場合はfalse
     * @return ニュースデータ
     * @throws IOException 通信エラー
     */
    public List<NewsResponse> getData(final boolean is_skip) throws IOException {
        // Runs its request synchronously, so it has to run off the main thread, as execute
        // arranges.
        NewsRequest newsRequest = new NewsRequest();
        final User user = User.getInstance();
        newsRequest.iconitId = user.getIconitId();
        newsRequest.platform = "1";     // Androidのみ

        final RequestBody requestBody = RequestBody.create(
                JSON.encode(newsRequest),
                MediaType.parse("application/json; charset=utf-8")
        );

        final Request request = new Request.Builder()
                .url(ConnectConfig.URL_NEWS)
                .post(requestBody)
                .build();

        byte[] responseData = null;
        try (Response response = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .execute()) {
            final ResponseBody responseBody = response.body();
            try {
                if (responseBody != null) {
                    responseData = responseBody.bytes();
                }
            } finally {
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        }

        if (responseData == null) {
            throw new IOException("response data is null");
        }

        String responseText = new String(responseData);
        final NewsResponse[] newsResponses = JSON.decode(responseText, NewsResponse[].class);
        // A null or empty array skips everything below and returns null.
        if (newsResponses != null && newsResponses.length > 0) {
            if (is_skip) {
                // Becomes true once any fetched entry has no match in the stored data.
                boolean is_none = false;
                // 取得データと前回取得データの比較
                String news_data = SettingsV4.getInstance().getNews_data();
                // With no stored data, as on the first fetch, every entry counts as new.
                if (news_data != null) {
                    NewsResponse[] old_data = JSON.decode(news_data, NewsResponse[].class);
                    // For each fetched entry, look for a match among the old entries. Link and App
                    // entries match on an equal non-null imageURL, and Entity entries on an equal
                    // non-null iconitId. Entries of any other type never match, so they always
                    // count as new. Example: fetched [Link image A, Entity X] against old [Link
                    // image A, Entity Y] finds no X, so the data counts as changed.
                    for (NewsResponse newsResponse : newsResponses) {
                        boolean is_none_old = true;
                        for (NewsResponse old_entry : old_data) {
                            if ("Link".equals(newsResponse.type) || "App".equals(newsResponse.type)) {
                                // LINK
                                if (newsResponse.imageURL != null &&
                                        newsResponse.imageURL.equals(old_entry.imageURL)) {
                                    // イメージURLも同じ場合
                                    is_none_old = false;
                                    break;
                                }
                            } else if ("Entity".equals(newsResponse.type)) {
                                // EntityID
                                if (newsResponse.iconitId != null &&
                                        newsResponse.iconitId.equals(old_entry.iconitId)) {
                                    // 登録IDが同じ場合
                                    is_none_old = false;
                                    break;
                                }
                            }
                        }

                        if (is_none_old) {
                            // 同じEntryが無かったので、新規と判定
                            is_none = true;
                            // One unmatched entry is enough, so the rest are not checked.
                            break;
                        }
                    }
                } else {
                    is_none = true;
                }

                // The new response is stored whether or not it changed, so the next comparison is
                // made against this fetch.
                try {
                    // ニュースデータを保存
                    SettingsV4.getInstance().setNews_data(responseText);
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Entries that exist only in the old data do not count as a change. A fetch that
                // drops entries but adds none still returns null.
                if (!is_none) {
                    // データに変化が無いのでnullを返す
                    return null;
                }
            }

            List<NewsResponse> resultList = new ArrayList<>();
            // Keeps entries whose lang is "all", and "ja" entries when the device language is
            // Japanese; others are dropped. This runs after the comparison, which covers every
            // language.
            for (NewsResponse newsResponse : newsResponses) {
                // 言語設定でニュースを選択
                if ("all".equals(newsResponse.lang) ||
                        ("ja".equals(newsResponse.lang) && LogicUtil.isJapaneseLang())) {
                    resultList.add(newsResponse);
                }
            }

            // orderの順番にソートする
            Collections.sort(resultList, (o1, o2) -> {
                // Compares order numerically, so "2" sorts before "10", unlike string order. If
                // either value fails to parse, including null, the pair compares equal.
                int order1;
                int order2;
                try {
                    order1 = Integer.parseInt(o1.order);
                    order2 = Integer.parseInt(o2.order);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                return order1 - order2;
            });

            // Can be empty when no entry passes the language filter, unlike the null returns
            // above.
            return resultList;
        }
        return null;
    }
}
