/*
 * Hosts a WebView for a WebViewFragment and decides where each navigation goes. setup reads the
 * fragment arguments, inflates the layout, installs a WebViewClient and a WebChromeClient, applies
 * the settings and starts the first request through loadUrl or postUrl. Those two methods record
 * lastUrl and lastPost so that the retry button and saved-state restore can repeat the request,
 * and they arm a 20-second timeout that is cancelled through cancelTimeout when a page finishes or
 * fails. Links with the iconit and iconitpf schemes go to icon parsing or to WebCommand, while
 * other non-web schemes and some web links are handed to other apps as Intents. Several AdProduct
 * banners share one ad area, and adType records which of them currently owns it.
 */
package jp.teldera.app_barcodereader.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdEventListener;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.ConnectCameraGallery;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.connect.IConnectSimpleResponse;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.fragment.IconDetailNewDecodeResultFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.exception.IconitParserException;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.ConfigUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.ImageDownloadUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

/**
 * Owns the views from the inflated layout and the per-page state, so setup must run before any
 * load, ad or callback method is used.
 */
public class WebViewUI {

    private ViewGroup baseLayout;
    private WebView webView;
    private FragmentActivity activity;
    /**
     * When true, parseIconFromUrl rejects icon links. Icon handlers set it right before
     * onClickIcon so repeated taps during the transition are ignored.
     */
    private boolean disableClick;
    private boolean isFront;

    private ViewGroup adArea;
    /**
     * Banner for the icon detail page. loadAdIconDetail rebuilds it on every call instead of
     * resuming it.
     */
    private AdProduct ad_product;
    private AdProduct ad_product_iconbook;
    /**
     * The own, related and other banners match the three domain categories from getAdType. Once
     * created they are kept and resumed, so that moving between categories does not reload them.
     */
    private AdProduct ad_product_own;
    private AdProduct ad_product_related;
    private AdProduct ad_product_other;
    private enum AD_TYPE {ICON, ICONBOOK, OWN, RELATED, OTHER}
    /**
     * The banner currently placed in adArea, or null when none is. loadAdWebview compares against
     * it so that pages in the same domain category keep the banner they already show.
     */
    private AD_TYPE adType;

    private WebViewFragment fragment;
    /**
     * True from onPageStarted until onPageFinished, for callers polling isLoading().
     */
    private boolean isLoading;
    /**
     * Set when a main-frame error or the timeout fires, and consumed by the next onPageFinished,
     * which then shows the retry controls for web UI host pages.
     */
    private boolean isError;
    /**
     * The initial URL from the arguments, prefixed with the web UI host when it is relative. Error
     * paths reuse it as the fallback target for external Intents.
     */
    public String url;
    /**
     * Last request issued through loadUrl or postUrl. A null lastPost means the request was a GET.
     * The retry button replays the pair, and setup restores it from saved state.
     */
    private String lastUrl;
    private byte[] lastPost;
    /**
     * Form body from the "post" argument. When it is non-null, setup posts instead of loading.
     */
    private String postData;
    private Button retryButton;
    private ViewGroup retryParent;

    public static final String ERROR_HTML = "file:///android_asset/webview_error.html";

    /**
     * True when the host activity is MainActivity, when the URL's host matches the web UI host, or
     * when the "webui" argument is set. Only in that mode are non-http schemes dispatched to the
     * internal iconit handlers rather than sent out as Intents.
     */
    private boolean isWebUI;
    /**
     * Set by a retry tap. onPageStarted then hides the button, and onPageFinished hides the retry
     * area and clears the flag.
     */
    private boolean isRetryButtonForceGone;

    /**
     * Set by cancelTimeout so that timeoutRunnable does nothing if it still runs. Each new load
     * resets it before posting the timeout.
     */
    private boolean killCancel;
    private boolean retryConnect;
    /**
     * When false, the back, forward and reload bar is hidden.
     */
    private boolean nav;
    /**
     * The value "iconbook" loads the icon book banner at setup and again after the icon detail
     * banner is destroyed.
     */
    private String uitype;

    private ViewGroup webViewFunctionBar;
    private ImageView webViewRedo;
    private ImageView webViewUndo;
    private ImageView webViewReload;
    private ProgressBar progressBar;
    private TextView   loadingText;

    /**
     * Refreshed with the fragment and the WebView before every load and every overridden
     * navigation, so WebCommand handlers see the current pair.
     */
    private WebViewStatus webViewStatus = new WebViewStatus();
    /**
     * One-shot flag. The first time progress reaches 100, the history is cleared, so the back
     * button cannot return past the first page.
     */
    private boolean mClearWebViewOnPageLoaded = true;

    public ViewGroup getBaseLayout() {
        return baseLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
    }

    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isRetryButtonVisible() {
        return retryButton.getVisibility() == View.VISIBLE;
    }

    public void retryButtonForceGone() {
        isRetryButtonForceGone = true;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public byte[] getLastPost() {
        return lastPost;
    }

    /**
     * Image URL from the latest long press. The save dialog's OK handler reads it later.
     */
    private String picUrl;

    /**
     * A non-null value enables the long-press image save. The value "webview" also turns on
     * domain-based banners at each page start.
     */
    private String webtype = "";

    private WebCommand command = new WebCommand();

    /**
     * Set by postUrl(url, data, true). The next onPageFinished clears the history once and resets
     * the flag.
     */
    private boolean clearHistoryWithFinish;

    /**
     * The single pending file chooser callback. It is completed by onFileUploaded, or with null
     * when a newer chooser replaces it.
     */
    private ValueCallback<Uri[]> fileuploadCallback;

    /**
     * Pending geolocation prompt, held while the location permission is requested.
     * onLocationAllowed grants it, and onGeolocationPermissionsHidePrompt drops it.
     */
    private GeolocationPermissions.Callback geolocationCallback;

    private String geolocationOrigin;

    private WebViewClient webViewClient;

    /**
     * Receives results from ConnectCameraGallery. setImage treats the value as a URL and loads it
     * into this WebView; the gallery callbacks do nothing here.
     */
    private ConnectCameraGallery.EventListener cccListener = new ConnectCameraGallery.EventListener() {
        @Override
        public void setImage(String value) {
            LogUtil.s(">>>setImage url = "+value);
            loadUrl(value);
        }
        @Override
        public void onImageGallery(Uri uri, long date) {
        }
        @Override
        public void onVideoGallery(final String value, long date) {
        }
    };
    public WebCommand getCommand() {
        return command;
    }

    public ConnectCameraGallery getConnectCameraGallery() {
        return ccc;
    }

    /**
     * Shared through MyApplication so that one instance survives across fragments. setup fills it
     * and binds it to the current fragment.
     */
    private ConnectCameraGallery ccc;

    /**
     * Decides whether an icon link should be acted on. It returns false when the fragment is
     * aborting, when clicks are disabled, when parsing reports an error, or when the data type is
     * 5. Otherwise it returns true, including when IconitParser throws IconitParserException. In
     * that case onClickIcon parses again, fails, and shows its parse-error toast.
     */
    public boolean parseIconFromUrl(String url) {

        if (fragment.isAbort() || this.disableClick) {
            LogUtil.s(">>ignore click");
            return false;
        }
        try{
            // getBytes uses the platform default charset, so non-ASCII characters in the link are
            // encoded that way before parsing.
            byte[] dat = url.getBytes();
            ParseResult result = IconitParser.parse(dat);

            if ( result.isParseError() ) {
                return false;
            }
            if ( result.getDataType() == 5) {
                return false;
            }

        }catch(IconitParserException e){
        }

        return true;
    }
    /**
     * Parses the link again and builds a plain icon marked with source type "Web". Inside
     * WebViewActivity it pushes a new WebViewFragment that posts the icon detail request.
     * Elsewhere it replaces the fragment with the decode result screen carrying the serialized
     * icon. Any exception, such as a parse failure, ends in a toast.
     */
    public void onClickIcon(String url) {
        try{
            byte[] dat = url.getBytes();
            ParseResult result = IconitParser.parse(dat);

            // Re-enables clicks on the fragment before navigating, so that the next screen starts
            // with clicks allowed.
            fragment.setDisableClick(false);

            BaseIconV4 icon =
                    IconUtil.createPlainIconFromBarcode(result);

            LogUtil.out("icon type = "+icon.getType()
                    + " / title = " + icon.getTitle()
                    + " / source = " + icon.getSource().getRawData()
                    + " / iconitId = " + icon.getIconitId());

            icon.getSource().setType("Web");

            Bundle bundle = new Bundle();

            if ( fragment.getActivity() instanceof  WebViewActivity) {
                WebUIConnector.WebUIRequest request = WebUIConnector.createIconDetailRequestWithFrom(icon.getIconitId(), "Webui", null);
                bundle.putString("url", request.url);

                // With nav false the new fragment hides its navigation bar, and fromTab makes it
                // inflate fragment_web_view instead of activity_web_view.
                bundle.putBoolean("nav", false);
                bundle.putBoolean("fromTab", true);
                bundle.putString("post", request.post);
                ((BaseFragmentActivity)(fragment.getActivity())).replaceFragment(
                        new WebViewFragment(), "test", true, bundle);

            } else {
                // The decode result screen keeps the same top-area visibility as the current
                // activity.
                bundle.putBoolean("topAreaGone", ((BaseFragmentActivity) this.fragment.getActivity()).isTopAreaGone());
                bundle.putBoolean("needIconRequest", true);
                bundle.putString("from", "Webui");

                bundle.putSerializable("icon", icon);

                fragment.replaceFragmentNotPopback(new IconDetailNewDecodeResultFragment(), bundle);
            }
        }catch(Exception e){
            Toast.makeText(
                    fragment.getActivity().getApplicationContext(),
                    R.string.camera_parse_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Order matters here. The arguments are read first. An accepted icon link returns before
     * anything is inflated, which leaves baseLayout and webView null. The camera/gallery bridge is
     * attached before the views, and the clients and settings are installed before the first
     * request is issued at the end.
     */
    public void setup(final FragmentActivity activity, final WebViewFragment fragment, Bundle savedInstance, Bundle arguments, ViewGroup container) {
        url = arguments.getString("url");
        nav = arguments.getBoolean("nav");
        postData = arguments.getString("post");
        boolean fromTab = arguments.getBoolean("fromTab");
        this.activity = activity;
        this.fragment = fragment;
        webtype = arguments.getString("webtype");
        uitype = arguments.getString("uitype");

        // An icon link passed as the start URL opens icon detail directly, without showing a page.
        if ( url.startsWith("iconit://i/") && parseIconFromUrl(url) ) {
            onClickIcon(url);
            return;
        }
        // A relative path such as "a/b" becomes URL_V4_WEBUI_HOST + "a/b". Absolute http,
        // javascript and file URLs are left unchanged.
        if ( url.startsWith("http") == false &&
             url.startsWith("javascript") == false &&
             url.startsWith("file") == false ) {
            url = ConnectConfig.URL_V4_WEBUI_HOST + url;
            LogUtil.s(url);
        }
        String host = ConnectConfig.getDomainName(url);

        if (fragment.getActivity() instanceof MainActivity) {
            this.isWebUI = true;

        } else if ( host != null && host.equalsIgnoreCase(ConnectConfig.getDomainName(ConnectConfig.URL_V4_WEBUI_HOST))) {
            isWebUI = true;

        } else {
            isWebUI = arguments.getBoolean("webui", false);
        }
        // Prefers the application-wide bridge. Only when it is missing does setup fall back to the
        // bridge serialized under "ccc" in the saved state, which it stores back into
        // MyApplication. lastUrl and lastPost are restored only on that path.
        ccc = MyApplication.getMyApplication().getConnectCameraGallery();

        if (ccc == null) {
            LogUtil.s("ccc is null");

            if (savedInstance != null) {
                try{
                    ccc = (ConnectCameraGallery) savedInstance.getSerializable("ccc");
                    ccc = MyApplication.getMyApplication().connectCameraGallery = ccc;

                    this.lastUrl = savedInstance.getString("lastUrl");
                    this.lastPost = savedInstance.getByteArray("lastPost");

                }catch(Exception e){
                }
            }
            // If neither source provides a bridge, a new one is created and published to
            // MyApplication, so later fragments reuse it.
            if ( ccc == null ) {
                LogUtil.s("ccc is null!!!!!!!!!!!");
                ccc = MyApplication.getMyApplication().connectCameraGallery = new ConnectCameraGallery();
            } else {
                LogUtil.s("ccc is myapplication");
            }
        } else {
            LogUtil.s("ccc is exist");
        }

        // Rebinds the bridge to this fragment on every setup, so results reach the current
        // fragment rather than an older one.
        ccc.init(this.fragment);
        ccc.setEventListener(cccListener);

        this.fragment.attachCCCListener(cccListener);

        LayoutInflater inflater = this.activity.getLayoutInflater();

        if(!fromTab) {
            baseLayout = (ViewGroup) inflater.inflate(R.layout.activity_web_view, container, false);
        } else {
            baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_web_view, container, false);
            LogUtil.out("@@@fromTab createSheed");

        }
        webView = (WebView) baseLayout.findViewById(R.id.webView);
        if (fragment.getActivity() instanceof MainActivity) {
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setVerticalScrollBarEnabled(false);
        }
        progressBar = (ProgressBar) baseLayout.findViewById(R.id.progressBar);
        loadingText = (TextView) baseLayout.findViewById(R.id.loadingText);
        adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
        // Touches that reach the ad area itself are consumed, so they go no further.
        adArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Icon Book の場合は広告を読み込む
        if ("iconbook".equals(uitype)) {
            try {
                if (this.fragment != null) {
                    Handler handler = this.fragment.getHandler();
                    if (handler != null) {
                        // Posted to the fragment's handler, so the icon book banner loads after
                        // setup returns rather than during inflation.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAdIconbook();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 戻る、進む バー
        webViewFunctionBar = (ViewGroup) baseLayout.findViewById(R.id.web_view_function_bar);
        webViewRedo = (ImageView) baseLayout.findViewById(R.id.web_view_redo);
        // All three bar buttons send their clicks to the fragment, which decides between back,
        // forward and reload or stop.
        webViewRedo.setOnClickListener(this.fragment);
        webViewUndo = (ImageView) baseLayout.findViewById(R.id.web_view_undo);
        webViewUndo.setOnClickListener(this.fragment);
        webViewReload = (ImageView) baseLayout.findViewById(R.id.web_view_reload);
        webViewReload.setOnClickListener(this.fragment);

        if ( nav == false ) {
            webViewFunctionBar.setVisibility(View.GONE);
        }

        retryParent = (ViewGroup) baseLayout.findViewById(R.id.retry_parent);
        retryButton = (Button) baseLayout.findViewById(R.id.retry);
        // Replays the last request with the same method: a POST when lastPost is set, a GET
        // otherwise. It marks the retry controls to be hidden at the next page start and arms the
        // same 20-second timeout as a normal load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    retryConnect = true;
                    LogUtil.s("retry: "+ lastUrl + "  ispost=" + (lastPost != null));

                    retryButtonForceGone();

                    if ( lastPost != null) {
                        webView.postUrl(lastUrl, lastPost);
                    } else {
                        webView.loadUrl(lastUrl);
                    }
                    webView.postDelayed(timeoutRunnable, 20*1000);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The app-private "localstorage" directory, passed to setDatabasePath below.
        String dbPath = this.activity.getApplicationContext().getDir("localstorage",0).getPath();

        WebSettings settings = webView.getSettings();

        // Works only when webtype is non-null. In that case a long press on an image offers to
        // save it, and false is returned so the WebView's default long-press handling still runs.
        // When webtype is null, true consumes the press.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (webtype != null) {
                    WebView.HitTestResult htr = webView.getHitTestResult();
                    if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {//イメージタイプの場合
                        picUrl = htr.getExtra();
                        // 写真の保存
                        MyApplication.getMyApplication().setPicUrl(picUrl);
                        AlertDialog.Builder photoAlertDialog = new AlertDialog.Builder(fragment.getActivity());
                        photoAlertDialog.setTitle(R.string.save_image);
                        photoAlertDialog.setMessage(R.string.pic_download);
                        photoAlertDialog.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On Android 9 and lower without the storage permission,
                                        // the dialog asks for it and no download starts. The user
                                        // has to long-press again after granting.
                                        if (showPermissionDialogFileSave()) {
                                            ImageDownloadUtil.donwloadImg(fragment.getActivity(), fragment.getHandler(), picUrl);
                                        }
                                    }
                                });
                        photoAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        photoAlertDialog.create().show();
                    }
                    return false;
                }
                return true;
            }
        });

        webViewClient = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                cancelTimeout();

                try{
                    LogUtil.s(String.format(
                            Locale.getDefault(),
                            "WebViewUI WebView onReceivedError : (%d)%s : %s on %s",
                            error.getErrorCode(),
                            error.getDescription(),
                            request.getUrl(),
                            view.getUrl()));

                    // An error for any URL other than the current page, such as a broken image, is
                    // ignored, so one failed resource does not replace the page.
                    if ( request.getUrl() != null && request.getUrl().toString().equals(view.getUrl()) == false) {
                        return;
                    }

                    if ( error.getDescription() != null ) {
                        if ( "net::ERR_BLOCKED_BY_ORB".equals(error.getDescription().toString()) ) {
                            return;
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                try{
                    if ( fragment.isDestroy() ) {
                        LogUtil.s(">>webview is destroy.");
                    }
                }catch(Exception e){
                }

                String desurl = request.getUrl().toString();

                // A failed mailto navigation does not count as a page error. The last request is
                // replayed with its original method, and the timeout is re-armed.
                if (desurl.startsWith("mailto:")) {
                    if (lastPost != null) {
                        webView.postUrl(lastUrl, lastPost);
                    } else {
                        webView.loadUrl(lastUrl);
                    }
                    webView.postDelayed(timeoutRunnable, 20*1000);
                    return;
                }

                // An icon link that fails to load is turned into icon detail. If onClickIcon
                // throws, the code falls through to the generic error handling. A rejected link is
                // silently ignored.
                if (desurl.startsWith("iconit://i/")) {
                    if ( parseIconFromUrl(desurl) ) {
                        disableClick = true;

                        try{
                            onClickIcon(desurl);

                            return;
                        }catch(Throwable th){
                        }

                    } else {
                        return;
                    }
                }
                isError = true;

                // ここで非表示にしないとローディングが回ったまま
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                // Web UI host failures keep the user in place with a toast and the retry controls.
                // Any other URL is opened with ACTION_VIEW: the failing URL itself when it is
                // http(s), otherwise the initial url. If no app can open it, the activity
                // finishes.
                if (!desurl.startsWith("intent://")) {
                    if ( desurl.startsWith(ConnectConfig.URL_V4_WEBUI_HOST) ) {
                        Toast.makeText(
                                activity.getApplicationContext(),
                                R.string.failed_connect, Toast.LENGTH_SHORT)
                                .show();
                        retryParent.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if ( desurl.startsWith("https://") || desurl.startsWith("http://")) {
                            intent.setData(Uri.parse(desurl));
                        } else {
                            intent.setData(Uri.parse(url));
                        }
                        try {
                            fragment.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if ( activity != null ) {
                                activity.finish();
                            }
                        }
                    }
                } else {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(desurl, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.stopLoading();
                            // isPackage があってもアプリがない場合があるので exception でハンドリングする
                            context.getPackageManager();
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // When no app handles the parsed Intent, the initial url is opened
                                // with ACTION_VIEW instead.
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                fragment.startActivity(i);
                            }
                            if ( activity != null ) {
                                activity.finish();
                            }
                        }
                    } catch (URISyntaxException e) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        fragment.startActivity(i);
                    }
                }
                // After any external hand-off the activity goes back. Together with the finish
                // calls above, this removes the failed page.
                if ( activity != null ) {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }

                // Store-details links also finish the hosting activity.
                if (desurl.startsWith("market://details?")) {
                    fragment.getActivity().finish();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // SSL通信に問題がある場合は中断する
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.startsWith("http://www.youtube.com/get_video_info")) {
                    try{
                        Uri uri = Uri.parse(url);
                        String id = uri.getQueryParameter("video_id");

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("vnd.youtube:" + id));
                        fragment.startActivity(intent);

                    }catch(Throwable th){

                    }

                }

                // mailto resources open the mail composer with ACTION_SENDTO and skip the default
                // handling. If that fails, loading continues normally.
                if (url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        Uri mailUri = Uri.parse(url);
                        intent.setData(mailUri);

                        fragment.startActivity(intent);

                        return;
                    } catch (Exception e) {
                    }
                }

                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtil.s("onPageFinished: "+url);
                cancelTimeout();
                if ( retryConnect ) {
                    retryConnect = false;
                }
                if ( isRetryButtonForceGone ) {
                    retryParent.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.GONE);
                    isRetryButtonForceGone = false;
                }
                // A pending error is consumed only when a non-empty URL finishes. The retry
                // controls reappear only for web UI host pages.
                if (url != null && url.length() > 0 && isError) {
                    isError = false;
                    if ( url.startsWith(ConnectConfig.URL_V4_WEBUI_HOST) ) {
                        retryParent.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }

                // The redo image reflects canGoBack and the undo image reflects canGoForward. The
                // reload image returns to reload after onPageStarted switched it to stop_loading.
                if (webView.canGoBack()) {
                    webViewRedo.setImageResource(R.mipmap.redo);
                } else {
                    webViewRedo.setImageResource(R.mipmap.redo_off);
                }
                if (webView.canGoForward()) {
                    webViewUndo.setImageResource(R.mipmap.undo);
                } else {
                    webViewUndo.setImageResource(R.mipmap.undo_off);
                }
                webViewReload.setImageResource(R.mipmap.reload);

                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                isLoading = false;

                if (clearHistoryWithFinish == true ) {
                    clearHistoryWithFinish = false;
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.s("onPageStarted: "+url);
                if ( url.startsWith("iconit://i/") ) {
                    if ( parseIconFromUrl(url) ) {
                        disableClick = true;
                        try{
                            onClickIcon(url);
                            return;
                        }catch(Throwable th){
                        }
                    } else {
                        return;
                    }
                }
                if ( isRetryButtonForceGone ) {
                    retryButton.setVisibility(View.GONE);
                }
                isLoading = true;

                if (webView.canGoBack()) {
                    webViewRedo.setImageResource(R.mipmap.redo);
                } else {
                    webViewRedo.setImageResource(R.mipmap.redo_off);
                }
                if (webView.canGoForward()) {
                    webViewUndo.setImageResource(R.mipmap.undo);
                } else {
                    webViewUndo.setImageResource(R.mipmap.undo_off);
                }
                webViewReload.setImageResource(R.mipmap.stop_loading);

                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);

                // In "webview" mode every page start may switch the banner. loadAdWebview only
                // swaps it when the page's domain category differs from the one shown.
                if("webview".equals(webtype)) {
                    adArea.setVisibility(View.VISIBLE);
                    if (fragment != null) {
                        Handler handler = fragment.getHandler();
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadAdWebview(url);
                                }
                            });
                        }
                    }
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                webViewStatus.set(fragment, view);

                try{
                    Uri wUri          = request.getUrl();
                    String strUrl     = wUri.toString();
                    String scheme     = wUri.getScheme();

                    if ( "mailto".equals(scheme) ) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, wUri);
                        fragment.startActivity(intent);
                        view.stopLoading();
                        return true;
                    }
                    else if ( "tel".equals(scheme) ) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, wUri);
                        fragment.startActivity(intent);
                        view.stopLoading();
                        return true;
                    }
                    else if ( "http".equals(scheme) == false &&
                              "https".equals(scheme) == false ) {
                        // Outside web UI mode, any custom scheme is parsed as an intent URI,
                        // restricted to browsable targets and launched, and the activity finishes.
                        // A URISyntaxException is caught below, which ends in the default
                        // handling.
                        if ( isWebUI == false ) {
                            String urlString = strUrl;
                            if ( urlString != null ) {
                                Intent intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                fragment.startActivity(intent);
                                activity.finish();
                            }
                            view.stopLoading();
                            return true;
                        }
                        LogUtil.s("url  => " + strUrl);
                        if ( strUrl.startsWith("iconit://i/") ) {
                            if ( parseIconFromUrl(strUrl) ) {
                                disableClick = true;
                                onClickIcon(strUrl);
                                return true;
                            }
                        }
                        else if ( strUrl.startsWith("iconitpf://action") ) {
                            // Each WebCommand handler returns whether it consumed the URL. When it
                            // returns false, the code falls through to the default handling.
                            if ( command.iconit_action_run(activity, webViewStatus, strUrl) ) {
                                return true;
                            }
                        }
                        else if ( strUrl.startsWith("iconitpf://webui/") ) {
                            if ( command.iconit_webui_run(activity, webViewStatus, strUrl) ) {
                                return true;
                            }
                        }
                        else if ( strUrl.startsWith("iconitpf://cmd/") ) {
                            if ( command.iconit_cmd_run(activity, webViewStatus, strUrl, ccc) ) {
                                return true;
                            }
                        }
                        else if ( strUrl.startsWith("iconitpf://icon") ) {
                            if ( command.iconit_icon_run(activity, webViewStatus, strUrl) ) {
                                return true;
                            }
                        }
                    } else {
                        // URLを開けない場合があるので
                        // マーケットのURLパターンにマッチさせてアプリ起動スキームに変換させる。
                        if ( strUrl.startsWith("https://google.com/url?") ) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            String subUrl = strUrl.substring(strUrl.lastIndexOf("?") + 1, strUrl.length());
                            String[] subUrls = subUrl.split("&");

                            String uri = "";
                            for (int i = 0; i < subUrls.length; i++) {
                                if (subUrls[i].startsWith("url=")) {
                                    uri = subUrls[i];
                                    break;
                                }
                            }
                            subUrl = uri.substring(uri.lastIndexOf("%3F") + 3, uri.length());
                            subUrls = subUrl.split("%26");
                            uri = "";
                            for (int i = 0; i < subUrls.length; i++) {
                                if (subUrls[i].startsWith("id%3D")) {
                                    uri = subUrls[i];
                                    break;
                                }
                            }
                            String packageName = uri.split("%3D")[1];

                            intent.setData(Uri.parse("market://details?id=" + packageName));
                            fragment.startActivity(intent);

                            view.stopLoading();
                            return true;

                        } else if (strUrl.startsWith("https://play.google.com/store/apps/details?")) {
                            Intent in = new Intent(Intent.ACTION_VIEW, wUri);
                            fragment.startActivity(in);
                            view.stopLoading();
                            return true;
                        } else if (strUrl.endsWith(".pdf")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, wUri);
                            fragment.startActivity(intent);
                            view.stopLoading();
                            return true;

                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(view.getUrl()));
                fragment.startActivity(intent);
                if ( activity != null ) {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {

                super.onFormResubmission(view, dontResend, resend);
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

            // The first page to reach full progress clears the history once, so earlier entries
            // such as redirects are dropped.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 最初の読み込み完了時に履歴をクリアする
                if (newProgress == 100 && mClearWebViewOnPageLoaded) {
                    view.clearHistory();
                    mClearWebViewOnPageLoaded = false;
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (WebViewUI.this.activity == null)
                    return;

                ArrayList<String> needPermissions = new ArrayList<String>();
                if (PermissionChecker.checkSelfPermission(WebViewUI.this.activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PermissionChecker.PERMISSION_GRANTED ) {
                    needPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                }
                if ( needPermissions.isEmpty() ) {
                    callback.invoke(origin, true, false);

                } else {
                    WebViewUI.this.geolocationOrigin = origin;
                    WebViewUI.this.geolocationCallback = callback;
                    ActivityCompat.requestPermissions(WebViewUI.this.activity, needPermissions.toArray(new String[0]), CommonType.REQUEST_PERMISSION_LOCATION);
                }

            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                String originHost = request.getOrigin() != null ? ConnectConfig.getDomainName(request.getOrigin().toString()) : null;
                if ( originHost != null && originHost.equalsIgnoreCase(ConnectConfig.getDomainName(ConnectConfig.URL_V4_WEBUI_HOST)) ) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                // ここから抜けるには渡された callback で invoke()を呼ぶかこのメソッドを呼ぶしかない
                WebViewUI.this.geolocationOrigin = null;
                WebViewUI.this.geolocationCallback = null;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                try {
                    if (fileuploadCallback != null) {
                        fileuploadCallback.onReceiveValue(null);
                        fileuploadCallback = null;
                    }
                    fileuploadCallback = filePathCallback;

                    Intent intent = fileChooserParams.createIntent();
                    try {
                        fragment.startActivityForResult(intent, CommonType.REQUEST_FILEUPLOAD);
                        return true;
                    } catch (Exception e) {
                        // This exception occurs when there is no application that handles the intent.
                        Toast.makeText(activity, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileuploadCallback = null;
                }
                return false;
            }

            @Override
            public void onCloseWindow(WebView window) {
                if ( activity != null ) {
                    activity.finish();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });

        // DOM storage and the database path use the app-private directory resolved above.
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(dbPath);
        settings.setJavaScriptEnabled(true);
        // Webページの地理的情報の設定許可
        settings.setGeolocationEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // httpとhttpsの混在を許可するかどうかの設定
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // A request restored from saved state replaces the argument URL. A restored POST body
        // becomes a string here and is turned back into bytes with the default charset below.
        if ( lastUrl != null ) {
            LogUtil.s("reload: url="+url);
            LogUtil.s("reload: newurl="+this.lastUrl);
            url = lastUrl;
            if ( lastPost != null ) {
                this.postData = new String(this.lastPost);
            }
        }

        if(this.postData == null) {
            loadUrl(url);
        } else {
            LogUtil.s(">>post します");
            postUrl(url,this.postData.getBytes());
        }
        try {
            // Sets the settings object's private mBuiltInZoomControls field to false through
            // reflection. If the field is absent or inaccessible, the error is only printed and
            // setup continues.
            Field field = settings.getClass().getDeclaredField("mBuiltInZoomControls");
            field.setAccessible(true);
            field.set(settings, false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether the image download may start. From API 29 onward no write permission is
     * checked, so it always returns true. Below that, a missing permission shows a request dialog
     * and returns false.
     */
    private boolean showPermissionDialogFileSave() {
        // Android 10 以上はwriteが不要なのでチェックしない
        if (Build.VERSION.SDK_INT > 28) { // Build.VERSION_CODES.P
            return true;
        }
        if (!PermissionUtil.havePermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.showPermissionDialog(fragment.getActivity(), fragment.getParentFragmentManager(), "" ,
                    MyApplication.getResourceString(R.string.permission_use_storage),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommonType.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Sorts a page's host into OWN, RELATED or OTHER. It uses exact matches against
     * comma-separated config lists, checking own before related. For example, host "a.x" with own
     * list "b.x,a.x" gives OWN. Entries are not trimmed, so " a.x" would not match. A malformed
     * URL or a null host gives OTHER.
     */
    private AD_TYPE getAdType(String url) {
        try {
            URL parsed = new URL(url);
            String domain = parsed.getHost();
            if (domain == null)
                return AD_TYPE.OTHER;

            String ownDomains = SettingsV4.getInstance().getConfig_webview_ad_own_domains();
            if (ownDomains != null) {
                String ownArray[] = ownDomains.split(",");
                for (String own : ownArray) {
                    if (domain.equals(own))
                        return AD_TYPE.OWN;
                }
            }

            String relatedDomains = SettingsV4.getInstance().getConfig_webview_ad_related_domains();
            if (relatedDomains != null) {
                String relatedArray[] = relatedDomains.split(",");

                for (String related : relatedArray) {
                    if (domain.equals(related))
                        return AD_TYPE.RELATED;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return AD_TYPE.OTHER;
    }
    /**
     * Pauses every banner, then builds a new icon banner for the given id, replacing any earlier
     * one, and makes it the current ad.
     */
    public void loadAdIconDetail(final String iconitId) {

        try {
            pauseAdAll();
            if (ad_product != null) {
                ad_product.destroy();
                ad_product = null;
            }
            ad_product = AdProxy.adCreator_banner(iconitId).create(activity);
            ad_product.intoView(adArea);
            ad_product.start();
            adType = AD_TYPE.ICON;
            adArea.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the icon book banner when it already exists and only resumes it. Otherwise it creates
     * the banner with a listener that shows or hides the ad area as ads arrive or fail.
     */
    private void loadAdIconbook() {

        try {
            pauseAdAll();
            if (ad_product_iconbook != null) {
                ad_product_iconbook.resume();
            } else {
                AdEventListener listener = new AdEventListener() {
                    @Override
                    public void onReceiveAd() {
                        adArea.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onFailedToReceiveAd() {
                        adArea.setVisibility(View.GONE);
                    }
                };
                ad_product_iconbook = AdProxy.adCreator_iconbook().create(activity, listener);
                ad_product_iconbook.start();
            }
            ad_product_iconbook.intoView(adArea);
            adType = AD_TYPE.ICONBOOK;
            adArea.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes banners only when the page's domain category changes. It pauses all banners, then
     * resumes an existing one of that category or creates it, moves it into adArea and records it
     * as current. The same category is a no-op, so existing banners are not reloaded.
     */
    private void loadAdWebview(final String url) {
        LogUtil.s("Admob 広告: url="+url);
        try {
            AD_TYPE adTypeNext = getAdType(url);
            if (adTypeNext == null) {
                pauseAdAll();
                adType = null;
                adArea.setVisibility(View.GONE);
                return;
            }
            if (adTypeNext != adType) {
                pauseAdAll();
                switch (adTypeNext) {
                    case OWN:
                        if (ad_product_own != null) {
                            ad_product_own.resume();
                        } else {
                            ad_product_own = AdProxy.adCreator_webview_own().create(activity);
                            ad_product_own.start();
                        }
                        ad_product_own.intoView(adArea);
                        break;
                    case RELATED:
                        if (ad_product_related != null) {
                            ad_product_related.resume();
                        } else {
                            ad_product_related = AdProxy.adCreator_webview_related().create(activity);
                            ad_product_related.start();
                        }
                        ad_product_related.intoView(adArea);
                        break;
                    case OTHER:
                        if (ad_product_other != null) {
                            ad_product_other.resume();
                        } else {
                            AdEventListener listener = new AdEventListener() {
                                @Override
                                public void onReceiveAd() {
                                    adArea.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onFailedToReceiveAd() {
                                    // When the first "other" request fails and the "Preinstall"
                                    // setting is 0, the code retries once with the alternative
                                    // format from AdProxy. The new product replaces the field.
                                    // Without a format, or with Preinstall set, the area is
                                    // hidden.
                                    if (ConfigUtil.getInt("Preinstall",0) == 0) {
                                        AdEventListener nextListener = new AdEventListener() {
                                            @Override
                                            public void onReceiveAd() {
                                                adArea.setVisibility(View.VISIBLE);
                                            }
                                            @Override
                                            public void onFailedToReceiveAd() {
                                                adArea.setVisibility(View.GONE);
                                            }
                                        };
                                        String format = AdProxy.getWebviewFormat(ad_product_other);
                                        if (format != null) {
                                            // 別フォーマットでフォールバックする
                                            ad_product_other = AdProxy.adCreator_webView(format).create(activity, nextListener);
                                            ad_product_other.intoView(baseLayout.findViewById(R.id.ad_area));
                                            ad_product_other.start();
                                        } else {
                                            adArea.setVisibility(View.GONE);
                                        }
                                    } else {
                                        adArea.setVisibility(View.GONE);
                                    }
                                }
                            };

                            ad_product_other = AdProxy.adCreator_webView().create(activity, listener);
                            ad_product_other.start();
                        }
                        ad_product_other.intoView(adArea);
                        // The "other" banner sizes the ad area to its content instead of the
                        // layout height.
                        ViewGroup.LayoutParams lp = adArea.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adArea.setLayoutParams(lp);
                        break;
                }
                adType = adTypeNext;
                adArea.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only the banner recorded in adType. The others stay paused from pauseAdAll.
     */
    public void resumeAdCurrent() {
        if (adType != null) {
            switch (adType) {
                case ICON:
                    try {
                        if (ad_product != null) {
                            ad_product.resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ICONBOOK:
                    try {
                        if (ad_product_iconbook != null) {
                            ad_product_iconbook.resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OWN:
                    try {
                        if (ad_product_own != null) {
                            ad_product_own.resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RELATED:
                    try {
                        if (ad_product_related != null) {
                            ad_product_related.resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OTHER:
                    try {
                        if (ad_product_other != null) {
                            ad_product_other.resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Each banner is paused in its own try block, so one failure does not leave the rest running.
     */
    public void pauseAdAll() {
        try {
            if (ad_product != null) {
                ad_product.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_iconbook != null) {
                ad_product_iconbook.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_own != null) {
                ad_product_own.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_related != null) {
                ad_product_related.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_other != null) {
                ad_product_other.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the products this method covers and nulls their fields so a later load recreates
     * them, then empties the ad area.
     */
    public void destroyAdAll() {
        try {
            if (ad_product != null) {
                ad_product.destroy();
                ad_product = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_iconbook != null) {
                ad_product_iconbook.destroy();
                ad_product_iconbook = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_related != null) {
                ad_product_related.destroy();
                ad_product_related = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ad_product_other != null) {
                ad_product_other.destroy();
                ad_product_other = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the area and destroys the icon detail banner. On icon book screens it restores the
     * icon book banner.
     */
    public void destroyAdIconDetail() {
        try {
            adArea.setVisibility(View.GONE);
            if (ad_product != null) {
                ad_product.destroy();
                ad_product = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("iconbook".equals(uitype)) {
            loadAdIconbook();
        }
    }

    /**
     * Issues a GET or runs a javascript: URL. Both fragment and activity are used, so setup must
     * have run. The request is recorded as lastUrl with no body, and the load runs on the UI
     * thread. For "javascript:f()", only "f()" is evaluated. Only non-javascript, non-file URLs
     * arm the 20-second timeout.
     */
    public void loadUrl(final String url){

        if ( url == null  || fragment.isDestroy() ) {
            return;
        }
        this.retryConnect = false;
        this.lastUrl = url;
        this.lastPost = null;
        if ( activity == null || webView == null ) {
            LogUtil.s(">>>load activity: "+ (activity != null) + "  view: "+ (webView != null));
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Checked again inside the runnable because the fragment can be destroyed
                    // between posting and running.
                    if ( url == null || fragment.isDestroy() ) {
                        LogUtil.s("url is "+ (url != null) + "   post is "+ (postData != null));
                        return;
                    }
                    // javascript インジェクションの実行
                    if ( url.startsWith("javascript:") ) {
                        webView.evaluateJavascript(url.substring("javascript:".length()), null);

                    } else {
                        webView.loadUrl(url);
                    }

                    // 処理が JavaScript 呼びだす場合があるので
                    if ( url.startsWith("javascript") == false &&
                         url.startsWith("file") == false ) {
                        killCancel = false;
                        webView.postDelayed(timeoutRunnable, 20*1000);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        webViewStatus.set(fragment, webView);
        activity.runOnUiThread(runnable);
    }

    /**
     * Posts without clearing the history afterwards.
     */
    public void postUrl(final String url, final byte[] postData) {
        this.postUrl(url, postData, false);
    }

    /**
     * Like loadUrl but always uses POST. It records the body as lastPost for retry and can request
     * a history clear when the page finishes.
     */
    public void postUrl(final String url, final byte[] postData, boolean clearHistory){

        if ( url == null || fragment.isDestroy() ) {
            return;
        }
        this.retryConnect = false;
        this.lastUrl = url;
        this.lastPost = postData;
        this.clearHistoryWithFinish = clearHistory;

        if ( activity == null || webView == null ) {
            LogUtil.s("post activity: "+ (activity != null) + "  view: "+ (webView != null));
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    if ( url == null || fragment.isDestroy() ) {
                        LogUtil.s("url is "+ (url != null) + "   post is "+ (postData != null));
                        return;
                    }
                    webView.postUrl(url, postData);
                    // 処理が JavaScript 呼びだす場合があるので
                    if ( url.startsWith("javascript") == false &&
                         url.startsWith("file") == false ) {
                        killCancel = false;
                        webView.postDelayed(timeoutRunnable, 20*1000);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        webViewStatus.set(fragment, webView);
        activity.runOnUiThread(runnable);
    }

    /**
     * Token retrieval is delegated to the fragment, which invokes the response callback.
     */
    public void loadWebUIToken(final IConnectSimpleResponse onResponse) {

        fragment.requestWebUIToken(onResponse);
    }
    /**
     * Fires 20 seconds after a load unless cancelTimeout ran first. The killCancel check covers a
     * run that slips past removeCallbacks.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                if ( killCancel ) {
                    return;
                }
                LogUtil.s(">>timeout run");
                runTimeoutException();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Treats the load as failed. It stops the WebView, marks the error, hides the spinner, shows a
     * toast and the retry controls, and resets killCancel for the next load. Without an attached
     * activity it does nothing.
     */
    public void runTimeoutException() {
        Activity act = fragment.getActivity();
        if ( act != null ) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        webView.stopLoading();
                    }catch(Exception e){

                    }
                    try{
                        isError = true;
                        isRetryButtonForceGone = false;
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        Toast.makeText(activity.getApplicationContext(), R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        retryParent.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    killCancel = false;
                }
            });
        }
    }

    /**
     * Called when a page finishes or fails, so the pending timeout neither runs nor reports a
     * failure.
     */
    public void cancelTimeout() {
        killCancel = true;
        webView.removeCallbacks(timeoutRunnable);
    }

    public ConnectCameraGallery.EventListener getCCCListener() {
        return cccListener;
    }

    public ProgressBar getWebViewProgress(){
       return  progressBar;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Completes the pending chooser with the picked URIs on RESULT_OK and with null otherwise,
     * then forgets it. Without a pending chooser it does nothing.
     */
    public void onFileUploaded(int resultCode, Intent data) {
        ValueCallback<Uri[]> callback = this.fileuploadCallback;
        if ( callback == null ) {
            return;
        }
        if ( resultCode == Activity.RESULT_OK ) {
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        } else {
            callback.onReceiveValue(null);
        }
        this.fileuploadCallback = null;
    }

    /**
     * Called after the location permission is granted. It allows the stored origin without
     * remembering the decision and clears the pair. It does nothing if the prompt was already
     * hidden.
     */
    public void onLocationAllowed() {
        if ( geolocationOrigin != null && geolocationCallback != null ) {
            geolocationCallback.invoke(geolocationOrigin, true, false);
            geolocationOrigin = null;
            geolocationCallback = null;
        }
    }
}
