/*
 * Shows a web page described by the serialized action in the launching intent inside a
 * WebViewFragment, with or without a title bar, and may show an interstitial when the user leaves.
 * onCreate hands the URL, post data and display flags to the fragment, then posts
 * loadAdInterstitial, which creates the ad only for actions from "Result", subject to settings and
 * a random percentage. Back presses and the title bar icon lead to the same exit: unless the
 * fragment steps back in its history, a loaded interstitial is shown if possible, and otherwise
 * the activity sets RESULT_OK and finishes. Upload results and permission results are passed on to
 * the fragment or to an image download.
 */
package jp.teldera.app_barcodereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;

import java.util.Random;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.VideoAdEventListener;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.ad.VideoAdProxy;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.ImageDownloadUtil;
import jp.teldera.app_barcodereader.util.LocalizableDataUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class WebViewActivity extends BaseFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private WebViewFragment webViewFragment;
    private VideoAdProduct ad_product_interstitial;
    private Handler handler;
    /**
     * Holds the action type; when it is non-empty, each exit path logs a Webview_BackButton view
     * count.
     */
    private String webtype = "";
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);

        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        Intent intent = getIntent();
        BaseAction action = (BaseAction) intent.getSerializableExtra("action");
        boolean useWebUI = intent.getBooleanExtra("webui", false);
        boolean usePopupMenu = intent.getBooleanExtra("popupmenu", true);
        // The intent must carry an action extra. Its params supply the page URL, optional post
        // data, info and the screen the action came from.
        String url = action.getParams().getData();
        String post = action.getParams().getPost();
        String info = action.getParams().getInfo();
        final String from = action.getParams().getFrom();
        // When info is "NewsFragment", the title bar is hidden and no icon handler is installed.
        // Otherwise the top area is hidden and the title bar shows the action's localized caption.
        if(info!=null && info.equals("NewsFragment")){
            LinearLayout titlebar = (LinearLayout)findViewById(R.id.titleBar);
            titlebar.setVisibility(View.GONE);
        } else {
            setTopAreaGone(true);
            createTitleBarImpl(this);
            setActionBarIconClickable(true);
            setActionBarCaption(LocalizableDataUtil.getLocalizeData(action.getCaption()));
            getActionBarIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isFront is true, the icon skips history navigation and leaves the page.
                    // If an interstitial is shown, the method returns early and finishing is left
                    // to the ad listener's onVideoEnd or onFailedToShowAd.
                    if (webViewFragment.isFront()) {
                        if (ad_product_interstitial != null) {
                            if (ad_product_interstitial.isLoaded()) {
                                if (ad_product_interstitial.show(handler, WebViewActivity.this)) {
                                    return;
                                }
                            }
                        }
                        if (webtype != null && !webtype.equals("")) {
                            LogManager.getInstance().addLogByViewCounts("Webview_BackButton", "", true);
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        onBack();
                    }
                }
            });
        }


        try {
            // Calling resumeTimers on a throwaway WebView restarts the process-wide WebView
            // timers; any failure is ignored.
            new WebView(this).resumeTimers();
        } catch(Exception e){
        }
        String webView_setting = SettingsV4.getInstance().getConfig_webview();
        // Remote config is fetched only when the stored webview config is null or empty.
        if(webView_setting==null || webView_setting.length() <= 0){
            // リモートコンフィグの取得
            FirebaseUtil.getRemoteConfig(this);
        }

        boolean nav = action.getParams().getNav();

        webViewFragment = new WebViewFragment();
        Bundle bunle = new Bundle();
        // The same bundle is set as the fragment's arguments and is also passed to
        // replaceFragment.
        bunle.putBoolean("titleBar", true);
        bunle.putBoolean("topAreaGone", isTopAreaGone());
        bunle.putString("url", url);
        bunle.putBoolean("nav", nav);
        bunle.putString("post", post);
        bunle.putBoolean("webui", useWebUI);
        bunle.putBoolean("popupmenu", usePopupMenu);
        webtype = action.getType();
        bunle.putString("webtype",webtype);
        webViewFragment.setArguments(bunle);
        replaceFragment(webViewFragment, "test", true, bunle);

        // The handler must exist before the icon or a permission result can use it. Posting the ad
        // load makes it run after onCreate returns.
        handler = new Handler();
        // インタースティシャルの準備
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdInterstitial(from);
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(ad_product_interstitial!=null) {
            try {
                ad_product_interstitial.destroy();
                ad_product_interstitial = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.s("--------------------------------------");
        LogUtil.s("onActivityReesult WebViewActivity: "+requestCode);
        // Only a successful image upload result whose fileUpload extra is true is forwarded to the
        // fragment; any other result is only logged.
        if(resultCode == Activity.RESULT_OK) {
            if( requestCode == CommonType.REQUEST_IMAGE_UPLOAD){
                if (intent.getBooleanExtra("fileUpload", false)) {
                    String fileId = intent.getStringExtra("fileId");
                    LogUtil.out("WebViewActivity fileId = " + fileId);
                    webViewFragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }

    }

    private void onBack() {
        // goBack is tried only while isFront is true. If it succeeds, a visible retry button on
        // the front view is hidden. Either way the activity stays open on this path.
        if(webViewFragment.isFront() && webViewFragment.goBack()) {
            // 前のページに戻れる

            // リトライボタンが表示されていれば非表示にする
            if(webViewFragment.getManager().getFrontView().isRetryButtonVisible()){
                webViewFragment.getManager().getFrontView().retryButtonForceGone();
                return;
            }
        } else {
            // 前のページに戻れない
            if (ad_product_interstitial != null) {
                if (ad_product_interstitial.isLoaded()) {
                    if (ad_product_interstitial.show(handler, WebViewActivity.this)) {
                        return;
                    }
                }
            }
            if(webtype!=null && !webtype.equals("")) {
                LogManager.getInstance().addLogByViewCounts("Webview_BackButton", "", true);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted location permission tells the front view that location is allowed; a denial or
        // an empty result does nothing.
        if(requestCode == CommonType.REQUEST_PERMISSION_LOCATION) {
            // This checks grantResults has an entry before reading it, like the 2010 branch below.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	// 許可
            	try {
					webViewFragment.getManager().getFrontView().onLocationAllowed();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } else {
            // スキャン画像保存許可で返ってくる可能性あり
            String code = MyApplication.getMyApplication().getPicUrl();
            if(code != null && code.equals("") == false){
                if(requestCode == CommonType.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE){
                    // 許可されたかどうか(1つのみ)
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ImageDownloadUtil.donwloadImg(this, handler, code);
                    }
                }
            }
        }
	}

    private void loadAdInterstitial(String from) {
        try {
            // No ad is created unless the action came from "Result".
            if (!"Result".equals(from)) {
                return;
            }

            // オープン広告表示中でwebviewback指定がない場合は広告出さない
            if (SettingsV4.getInstance().getOpenadShow()) {
                if (!"webviewback".equals(SettingsV4.getInstance().getOpenadWebviewbackFlag())) {
                    return;
                }
            }
            boolean rand_flag = true;
            boolean pointmission_agree = SettingsV4.getInstance().getPointMissionAgree();
            // Users who agreed to the point mission always get the ad. Everyone else skips it the
            // first time, which sets and saves the flag, and afterwards gets it with the
            // configured percentage. nextInt(100) yields 0 to 99, so with a percent of 30 the
            // values 0 to 29 pass, about 30% of the time; a percent of 0 never passes and 100 or
            // more always passes.
            if (!pointmission_agree) {
                boolean webviewInterstitialFlag = SettingsV4.getInstance().getWebViewInterstitialFlag();
                if (!webviewInterstitialFlag) {
                    SettingsV4.getInstance().setWebViewInterstitialFlag(true);
                    SettingsV4.getInstance().save();
                    return;
                }
                Random rand = new Random();
                rand_flag = rand.nextInt(100) < SettingsV4.getInstance().getWebviewInterstitialPercent();
            }
            if(rand_flag){
                ad_product_interstitial = VideoAdProxy.adCreator_webview_back().create(this, new VideoAdEventListener() {
                    @Override
                    public void onReceiveAd() {
                    }

                    @Override
                    public void onFailedToReceiveAd() {
                        // A failed load drops the ad, so the back paths finish directly instead of
                        // waiting on it.
                        try {
                            ad_product_interstitial.destroy();
                            ad_product_interstitial = null;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailedToShowAd() {
                        // When the ad fails to show, the page closes just as the back press would
                        // have.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onVideoEnd() {
                        if(webtype!=null && !webtype.isEmpty()) {
                            LogManager.getInstance().addLogByViewCounts("Webview_BackButton", "", true);
                        }
                        // After the ad ends, the result carries interstatialAd set to true, so the
                        // caller can tell that an ad was shown.
                        Intent intent = new Intent();
                        intent.putExtra("interstatialAd", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e("WebViewActivity.loadAdDelay", e.toString());
        }
    }
}
