/*
 * Shows the screen that follows a comment. A back button finishes the host activity, and a confirm
 * button opens the product-talk web page for the scanned code in WebViewActivity. The code and an
 * error code arrive as the "rawJanCode" and "errCode" arguments. Unless ads are turned off in
 * SettingsV4, loadAdDelay is posted to the handler. It places a preloaded banner into the ad area
 * and creates an interstitial, and the lifecycle methods resume, pause and release them.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.ad.VideoAdProxy;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * コメント後の処理を行うフラグメント
 */
public class AfterCommentFragment extends ConnectFragmentV4 {

    protected ViewGroup baseLayout; // ベースレイアウト
    protected LinearLayout body;

    private String rawJanCode;  // 読み取ったJANコード
    private String errCode;  // コメントキャンセルのエラーコード
    private Button afterCommentBackBtn;  // バックボタン
    private Button confirmCommentBtn;  // コメント結果確認ボタン
    private TextView afterCommentMessage; // エラーメッセージ

    private ViewGroup adArea;
    private AdProduct adProduct;
    private VideoAdProduct adProductInterstitial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_after_comment, container, false);

        // getArguments() is used without a null check, so this fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        // 読み取ったJANコードを保持する
        rawJanCode = bundle.getString("rawJanCode");
        errCode = bundle.getString("errCode");

        afterCommentBackBtn = (Button) baseLayout.findViewById(R.id.afterCommentBackBtn);
        confirmCommentBtn = (Button) baseLayout.findViewById(R.id.confirmComment);
        afterCommentMessage = (TextView) baseLayout.findViewById(R.id.afterCommentMessage);

        afterCommentBackBtn.setOnClickListener(new AfterCommentBackBtnOnclickListener());
        confirmCommentBtn.setOnClickListener(new ConfirmCommentBtnOnclickListener());

        afterCommentMessage.setVisibility(View.GONE);

        handler = new Handler();

        adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);
        } else {
            // Posting defers ad loading until after onCreateView has returned the layout, so
            // building the view is not held up by it.
            handler.post(new Runnable() {
                public void run() {
                    loadAdDelay();
                }
            });
        }

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // adProduct stays null when ads are off, when the preload manager is missing, or when
        // loading failed early, and then these lifecycle calls are skipped.
        if (null != adProduct) {
            try {
                adProduct.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != adProduct) {
            try {
                adProduct.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The interstitial is destroyed and its reference cleared, and the banner is detached by
        // emptying the ad area below.
        if (adProductInterstitial != null) {
            try {
                adProductInterstitial.destroy();
                adProductInterstitial = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AfterCommentBackBtnOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    private class ConfirmCommentBtnOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // jancodeがnullの場合
                if (rawJanCode == null) {
                    // A missing code becomes "" so URLEncoder.encode never receives null. The page
                    // is then requested with an empty last path segment.
                    rawJanCode = "";
                }
                // The encoded code is appended after "p/product-talk/" on the site base URL. For
                // example, "4901234567894" gives ...p/product-talk/4901234567894, and spaces or
                // symbols are form-encoded as UTF-8.
                String url = String.format(ConnectConfig.URL_ICONIT_SITE + "p/product-talk/%s",
                        URLEncoder.encode(rawJanCode, "UTF-8"));

                // Counts this page view under "Search_Product_Monotalk" in the log manager before
                // the page opens.
                LogManager.getInstance().addLogByViewCounts("Search_Product_Monotalk", "", true);
                // モノトークのページを表示
                showWebViewActivity(url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the URL in a "webview" Action and starts WebViewActivity with it as the "action"
     * extra; a null URL starts nothing.
     */
    private void showWebViewActivity(String url) {
        if (null == url) {
            return;
        }

        Params params = new Params();
        params.setData(url);

        Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    private void loadAdDelay() {
        try {
            AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (null != admobPreloadManager) {
                // If the preload manager is null, no banner is placed and adProduct stays null. An
                // exception here is logged, and the interstitial is still attempted in the next
                // block.
                adProduct = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.AFTER_COMMENT);
                adProduct.intoView(adArea);
                adProduct.resume();
            }
        } catch (Exception e) {
            LogUtil.e("AfterCommentFragment.loadAdDelay", e.toString());
        }

        try {
            adProductInterstitial = VideoAdProxy.adCreator_aftercomment().create(getActivity());
        } catch (Exception e) {
            LogUtil.e("AfterCommentFragment.loadAdDelay2", e.toString());
        }
    }
}
