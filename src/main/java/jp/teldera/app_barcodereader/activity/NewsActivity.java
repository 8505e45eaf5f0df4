package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.connect.news.NewsDataTask;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.NewsResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.NewsAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * ニュース画面
 * Extra "check": true shows the news only when its revision changed since the last time (the
 * camera start-up tour), false always fetches it (the home menu). Results: RESULT_OK with
 * "viewid" to open a screen, 9000 when the fetch failed, 9001 when there is no news.
 */
public class NewsActivity extends BaseFragmentActivity {

    public static final int RESULT_CONNECT_ERROR = 9000;
    public static final int RESULT_NO_DATA = 9001;

    private NewsAdapter adapter;
    private RecyclerView listView;
    private AdProduct ad_product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        createTitleBarImpl(this);
        setActionBarCaption(MyApplication.getResourceString(R.string.setting_news));
        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.news_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewsAdapter(new NewsImageResponse(), new NewsAdapter.HomeNewsEventListener() {
            @Override
            public void onItemClick(NewsResponse newsItem) {
                onNewsClick(newsItem);
            }
        });
        listView.setAdapter(adapter);

        final Handler handler = new Handler();
        new NewsDataTask(handler, new NewsDataTask.Listener() {
            @Override
            public void onPostExecute(List<NewsResponse> resultList) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (resultList == null) {
                    // 前回から更新なし
                    finish();
                } else if (resultList.isEmpty()) {
                    setResult(RESULT_NO_DATA);
                    finish();
                } else {
                    adapter.setList(resultList);
                    if (!SettingsV4.getInstance().getDeleteAdFlag()) {
                        loadAd();
                    }
                }
            }

            @Override
            public void onError() {
                setResult(RESULT_CONNECT_ERROR);
                finish();
            }
        }).execute(getIntent().getBooleanExtra("check", false));
    }

    private void onNewsClick(NewsResponse item) {
        if (item.type == null) {
            return;
        }
        switch (item.type) {
            case "App":
                if (item.viewId != null) {
                    Intent data = new Intent();
                    data.putExtra("viewid", item.viewId);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case "Link":
                if (item.url != null) {
                    showWebView(item.url, null);
                }
                break;
            case "Entity":
                if (item.iconitId != null) {
                    WebUIConnector.WebUIRequest request = WebUIConnector.createIconDetailRequestWithFrom(item.iconitId, "News", null);
                    showWebView(request.url, request.post);
                }
                break;
        }
    }

    private void showWebView(String url, String post) {
        Params params = new Params();
        params.setData(url);
        params.setPost(post);
        params.setInfo("NewsFragment");
        Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        IconitStackIntent intent = IconitStackIntent.createIntent(this);
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.putExtra("webui", post != null);
        intent.startActivity();
    }

    private void loadAd() {
        try {
            ad_product = AdProxy.adCreator_news().create(this);
            ad_product.intoView(findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("NewsActivity.loadAd", e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad_product != null) {
            ad_product.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad_product != null) {
            ad_product.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad_product != null) {
            ad_product.destroy();
            ad_product = null;
        }
    }

    /** アイコン画像の取得結果を該当行へ反映する */
    private class NewsImageResponse implements IConnectImageResponseV4 {
        @Override
        public ConnectRetry onConnect(final ImageConnect conn, final int pos, Object tag, ConnectRetry retry) {
            if (conn == null || !conn.isUpdated) {
                return null;
            }
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(pos);
            if (holder instanceof NewsAdapter.ViewHolder) {
                final NewsAdapter.ViewHolder viewHolder = (NewsAdapter.ViewHolder) holder;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.setIconImageBitmap(conn.img);
                    }
                });
            }
            return retry;
        }
    }
}
