/*
 * Shows the inquiry form page in a WebView, with the user id, package, app version and device
 * details URL-encoded into the page URL. Links under the support URL are sent to WebViewActivity,
 * and other links load in place. Page start and finish toggle the loading views. When the page
 * asks for a file, the system picker is launched and the chosen image is shrunk to fit 1500x1500.
 * It is then saved as a JPEG in the external cache and returned to the page through a FileProvider
 * Uri. The pending callback in fileuploadCallback ties onShowFileChooser, onActivityResult and
 * onDestroyView together: each of them answers it, with null meaning cancelled, and clears it so
 * it is answered only once.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * お問い合わせフォームのWebページをWebViewにより表示
 */
public class InquiryFormFragment extends BaseFragment {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView errorText;
    private ViewGroup baseLayout;

    /**
     * WebViewインスタンスを返す
     */
    public WebView getWebView() {
        // Returns null after onDestroyView, which destroys the WebView and clears this field.
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // アイコンactionBarIconを有効化
        FragmentActivity rtActivity = getActivity();
        // The action bar is changed only when the host is a BaseFragmentActivity; other hosts keep
        // their own bar.
        if (rtActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) rtActivity;
            // アイコンクリック可能
            baseFragmentActivity.setActionBarIconClickable(true);
            // アイコンメニューなし
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
            baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_inquiry_form, container, false);
        webView = baseLayout.findViewById(R.id.webView);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        loadingText = baseLayout.findViewById(R.id.loadingText);
        errorText = baseLayout.findViewById(R.id.errorText);

        try {
            // WebView timers are shared by every WebView in the process, so resuming them here
            // keeps this page's scripts running if another screen paused them.
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WebViewの設定
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // ユーザーがリンクをタップした際の挙動を処理する
                try {
                    String url = request.getUrl().toString();
                    // URLs starting with the support URL open in WebViewActivity, and returning
                    // true stops this WebView from loading them. Other URLs, and any exception,
                    // return false so the link loads here.
                    if (url.startsWith(ConnectConfig.URL_SUPPORT)) {
                        // 内部ブラウザ（WebViewActivityで開く）
                        showWebViewActivity(url);
                        view.stopLoading();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                try {
                    // The progress bar and loading text stay visible from page start until
                    // onPageFinished hides them.
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 長押しメニューを出さないようにtrueを返すだけ（長押しを抑止）
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no context menu.
                return true;
            }
        });

        // ファイルアップロード対応
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Contextがなければファイル選択しない
                if (getContext() == null) return false;

                // 前回のコールバックを破棄してシステムのファイル選択を表示
                if (fileuploadCallback != null) {
                    // An earlier callback that was never answered is resolved with null
                    // (cancelled) before being replaced, so the page's previous request does not
                    // hang.
                    fileuploadCallback.onReceiveValue(null);
                }
                fileuploadCallback = filePathCallback;
                // createIntent builds the picker from the page's accept settings. The result comes
                // back to onActivityResult under REQUEST_FILEUPLOAD, and returning true tells the
                // WebView the app will answer the callback.
                startActivityForResult(fileChooserParams.createIntent(), CommonType.REQUEST_FILEUPLOAD);
                return true;
            }
        });

        // ブラウザとして動作させるためのWebSettings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Scripts are allowed, and any plain-HTTP content inside a secure page is blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        try {
            ClientInfo clientInfo = ClientInfo.getInstance();
            // The format receives eight values in order, with "1" as the platform flag. A null
            // value makes URLEncoder throw, and then the catch below only logs it and the WebView
            // is left without a page.
            String url = String.format(ConnectConfig.URL_INQUIRY_FORM,
                    URLEncoder.encode(User.getInstance().getIconitId(), "UTF-8"),    // ユーザーID
                    URLEncoder.encode(clientInfo.getPackageName(), "UTF-8"), // パッケージ名
                    URLEncoder.encode(clientInfo.getVersion(), "UTF-8"),    // アプリバージョン番号
                    "1",                    // this is android
                    URLEncoder.encode(clientInfo.getDeviceInfo().getDeviceId(), "UTF-8"),    // 端末ID
                    URLEncoder.encode(clientInfo.getDeviceInfo().getModel(), "UTF-8"), // 端末モデル
                    URLEncoder.encode(clientInfo.getDeviceInfo().getLocale(), "UTF-8"), // 端末ロケール
                    URLEncoder.encode(clientInfo.getDeviceInfo().getFirmwareVersion(), "UTF-8"));    // OSバージョン
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // タイトルバーを表示
        FragmentActivity rtActivity = getActivity();
        // The title bar and the support caption are set again on every resume, since another
        // fragment may have changed them.
        if (rtActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) rtActivity;
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.support));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // WebView自体のメモリリークを阻止するため、WebViewをFragmentライフサイクルで破棄
        try {
            // The WebView is stopped, has its clients detached, is removed from its parent, then
            // destroyed and nulled; a Throwable at any step skips the rest and is only logged.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            if (webView.getParent() != null) {
                try {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // ファイルアップロードのコールバックを解除
        try {
            // A file request still open when the view goes away is answered as cancelled.
            if (fileuploadCallback != null) fileuploadCallback.onReceiveValue(null);
            fileuploadCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApplication.cleanupView(baseLayout);
    }





    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ファイルアップロード対応部分

    private static final int IMAGE_RESIZE = 1500;
    /**
     * Holds the page's pending file-chooser callback, or null when no request is open.
     */
    private ValueCallback<Uri[]> fileuploadCallback = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.s("InquiryFormFragment::onActivityResult");

        // Only the file-chooser request is handled, and a result with no pending callback is
        // ignored.
        if (requestCode == CommonType.REQUEST_FILEUPLOAD) {
            if (fileuploadCallback == null) return;
            Uri resizedUri = null;

            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only an OK result is resized; if resizing fails or returns null, the code
                    // below falls back to the picker's own result.
                    resizedUri = resizeImage(intent.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    resizedUri = null;
                }
            }

            // ファイルアップロード
            if (resizedUri != null) {
                // A callback is pending here, as checked above.
                fileuploadCallback.onReceiveValue(new Uri[]{resizedUri});
            } else {
                // parseResult returns the picker's Uris, or null when the result is not OK, which
                // the page treats as cancelled.
                fileuploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            // The callback is cleared so a later result or onDestroyView cannot answer it a second
            // time.
            fileuploadCallback = null;
        }
    }
    /**
     * Reads only the bounds first, then asks for a sample size that fits within IMAGE_RESIZE on
     * both sides. A negative size or a failed decode returns null, which the caller treats as the
     * fallback case. This overload applies no EXIF rotation.
     */
    private Uri resizeImage(Uri uri) {
        Context ctx = getContext();
        if (ctx == null || uri == null) return null;

        Bitmap contentBmp = null;
        try {
            BitmapFactory.Options options = ImageUtil.readBitmapOptions(uri);
            int sampleSize = ImageUtil.getContainSampleSize(options.outWidth, options.outHeight, IMAGE_RESIZE, IMAGE_RESIZE);
            if (sampleSize >= 0) {
                contentBmp = ImageUtil.readBitmap(uri, sampleSize);
            }
            if (contentBmp == null) return null;

            return saveImage(contentBmp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled in finally, which runs after saveImage has already written it
            // to the file.
            if (contentBmp != null) contentBmp.recycle();
        }
    }
    /**
     * Works like the Uri overload but reads from a file path and turns the image using its EXIF
     * degrees. It saves the rotated bitmap when one is produced and otherwise the decoded one, and
     * recycles both afterwards.
     */
    private Uri resizeImage(File bmpFile) {
        Context ctx = getContext();
        if (ctx == null || bmpFile == null) return null;
        String path = bmpFile.getAbsolutePath();

        Bitmap contentBmp = null;
        Bitmap contentBmpRotate = null;
        try {
            BitmapFactory.Options options = ImageUtil.readBitmapOptions(path);
            int sampleSize = ImageUtil.getContainSampleSize(options.outWidth, options.outHeight, IMAGE_RESIZE, IMAGE_RESIZE);
            if (sampleSize >= 0) {
                contentBmp = ImageUtil.readBitmap(path, sampleSize);
            }
            if (contentBmp == null) return null;
            contentBmpRotate = ImageUtil.rotateBitmap(contentBmp, ImageUtil.getExifDegrees(path));

            if (contentBmpRotate != null) {
                return saveImage(contentBmpRotate);
            }
            return saveImage(contentBmp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // 画像保存サイズのメモリ解放のため
            if (contentBmp != null) contentBmp.recycle();
            if (contentBmpRotate != null) contentBmpRotate.recycle();
        }
    }

    private Uri getFileUri(File remitFile) {
        Context ctx = getContext();
        if (ctx == null) return null;

        // FileProvider.getUriForFile only succeeds when a provider with the authority packageName
        // + ".provider" is declared and serves the file's directory.
        String authority = ctx.getPackageName() + ".provider";
        Uri selectedImageUri = null;
        if ((ctx != null) && (remitFile != null)) {
            selectedImageUri = FileProvider.getUriForFile(ctx, authority, remitFile);
        }
        return selectedImageUri;
    }

    // resize用の画像ビットマップからuriを取得する
    private Uri saveImage(Bitmap bitmap) {
        Context ctx = getContext();
        if (ctx == null || bitmap == null) return null;

        try {
            // Each call creates a new temp*.jpg file in the external cache directory. If that
            // directory is null, createTempFile falls back to the default temporary-file
            // directory.
            File bitmapFile = File.createTempFile("temp", ".jpg", ctx.getExternalCacheDir());
            try (FileOutputStream fos = new FileOutputStream(bitmapFile)) {
                // テンポラリファイルにリサイズ画像を保存する
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                return getFileUri(bitmapFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////




    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 各ユーティリティ

    // URLをWebViewActivityで開く
    private void showWebViewActivity(String url) {
        // The URL is wrapped as a "webview" Action and started through IconitStackIntent so that
        // WebViewActivity opens it.
        if (url == null) return;

        Params param = new Params();
        param.setData(url);
        Action action = new Action();
        action.setType("webview");
        action.setParams(param);
        IconitStackIntent stackIntent = IconitStackIntent.createIntent(getActivity());
        stackIntent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        stackIntent.putExtra("action", action);
        stackIntent.startActivity();
    }
}
