/*
 * Shows a coupon web page whose URL carries a media identifier, the device advertising ID, and a
 * limit-ad-tracking flag. The advertising ID is encrypted with an RSA public key read from assets,
 * then Base64- and URL-encoded. onCreateView wires the WebView, its loading and error views and a
 * help button, then starts AccessCpn. That task builds the URL off the main thread and, back on
 * the main thread, either loads it or swaps the page for the error text. An ad is created on a
 * posted callback and follows the fragment's resume, pause and view-destroy calls. onDestroyView
 * destroys the WebView and nulls the field, so the task's result handler checks webView for null
 * first.
 */
package jp.teldera.app_barcodereader.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * Suppresses the lint warning about the setJavaScriptEnabled(true) call below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponFragment extends BaseFragment {
    /**
     * Filled unchanged into the first %s of COUPON_URL; nothing here decodes it.
     */
    private static final String MEDIA_ID = "aWNvbml0XzlzcnZhbg==";
    private static final String COUPON_URL = "https://cpn.airtrack.jp/%s/%s/%s?nt=1";  // %s = メディアID, 暗号化した広告ID, 広告制限フラグ

    private ViewGroup baseLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private Button requreBtn;
    private TextView errorText;
    /**
     * Set by loadAdDelay and null before that, or if creation throws; every lifecycle method
     * checks it for null before forwarding a call.
     */
    private AdProduct ad_product;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_coupon, container, false);

        webView = baseLayout.findViewById(R.id.webView);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        loadingText = baseLayout.findViewById(R.id.loadingText);
        requreBtn = baseLayout.findViewById(R.id.requreBtn);
        errorText = baseLayout.findViewById(R.id.errorText);

        // WebView timers are process-wide, so this resumes JavaScript timers paused by any earlier
        // pauseTimers call; a failure is only logged.
        try {
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebViewの設定と画面表示
        webView.setWebViewClient(new WebViewClient() {
            // Legacy error callback for the main page: hides the page and the help button and
            // shows the error text instead.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.setVisibility(View.GONE);
                requreBtn.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            // The API 23+ overload gets every resource error, including subresources; only a
            // main-frame failure hides the page and shows the error text.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;
                webView.setVisibility(View.GONE);
                requreBtn.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            // The loading indicator stays up from onPageStarted until the page finishes.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //ページ表示後、ProgressBarを非表示にする。
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            }

            // Runs for every new navigation, including links followed inside the page, so the
            // indicator reappears on each.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //ページ表示中、ProgressBarを表示する。
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            }
        });

        //WebViewでの長押しを無効にする
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, never starts.
                return true;
            }
        });

        //WebViewの設定
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Allows passive http content such as images inside the https coupon page, while active
        // http content such as scripts stays blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //説明文が出るダイアログを表示させる
        requreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDialogFragment dialog = new SimpleDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", MyApplication.getResourceString(R.string.coupon_require_message));
                dialog.setArguments(bundle);
                dialog.show(getParentFragmentManager(), null);
            }
        });
        // Resets to the page-visible state before loading, since an error callback or a failed
        // task switches these views the other way.
        errorText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // An AsyncTask instance runs only once, so each onCreateView creates a new one; it must be
        // started on the main thread, as it is here.
        AccessCpn accessCpn = new AccessCpn();
        accessCpn.execute();

        // 広告読み込み
        handler = new Handler();
        // Posting to this thread's Handler defers ad creation until after onCreateView has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);
        ((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.tab_coupon));

        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the view is going away, so the WebView is stopped, cut off from its clients, removed
     * from its parent and destroyed. The Throwable catch keeps a failure there from skipping ad
     * and layout cleanup.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            // The WebView is removed from its parent before destroy() is called.
            if (webView.getParent() != null) {
                try {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            webView.removeAllViews();

            webView.destroy();
            // A later AccessCpn.onPostExecute sees null here and skips loading into the destroyed
            // view.
            webView = null;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        if (ad_product != null) {
            try {
                // If destroy() throws, the field keeps its value because the assignment is
                // skipped.
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * 非同期で暗号化した広告IDと広告制限フラグを取得する
     * 終わったらWebViewに読み込む
     */
    private class AccessCpn extends AsyncTask<Integer, Void, String>{

        /**
         * getAdvertisingIdInfo blocks while it queries Play services and must not run on the main
         * thread, which is why this work lives in a background task.
         */
        @Override
        protected String doInBackground(Integer... voids) {
            String uId = null;
            String idfa;

            try {
                //広告IDと広告を制限するかどうか取得
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
                String id = adInfo.getId().toString();
                // The ID is RSA-encrypted, Base64-encoded without line breaks, then URL-encoded,
                // because Base64 can contain +, / and =. For example, a+b/= becomes a%2Bb%2F%3D
                // and can sit in a path segment.
                uId = URLEncoder.encode(encodeBase64(encryptRSA(id)), "UTF-8");
                Boolean isLat = AdvertisingIdClient.getAdvertisingIdInfo(getActivity()).isLimitAdTrackingEnabled();
                String isLAT = "0";
                // The flag is "1" when the user limits ad tracking and "0" otherwise.
                if (isLat) isLAT = "1";
                idfa = isLAT;  //  広告を制限しない場合:0  広告を制限する場合:1
            } catch (Exception e) {
                e.printStackTrace();
                idfa = null;
            }

            //暗号化した広告IDがnullでない　または　広告制限フラグがnullでないならURLの文字列を返す
            if (uId != null || idfa != null) {
                return String.format(COUPON_URL, MEDIA_ID, uId, idfa);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            if (url != null) {
                if (null != webView) {
                    webView.loadUrl(url);
                }
            } else {
                if (null != webView) {
                    webView.setVisibility(View.GONE);
                }
                if (null != requreBtn) {
                    requreBtn.setVisibility(View.GONE);
                }
                if (null != errorText) {
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 与えられたデータをRSA暗号化します。
     * @param data　暗号化するデータ
     * @return 暗号化したデータ
     */
    protected byte[] encryptRSA(String data) {
        // Uses PKCS#1 v1.5 padding, so the ciphertext length equals the key's modulus size in
        // bytes whatever the input length. Any failure returns null after logging.
        RSAPublicKey publicKey = loadPublicKey();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes() uses the platform default charset, which on Android is UTF-8.
            return cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * DER形式の公開鍵を読み取ります。
     * @return RSA公開鍵
     */
    protected RSAPublicKey loadPublicKey() {
        // The key spec is built from the whole buffer, so the asset's DER encoding is expected to
        // fill exactly these bytes.
        final int DER_WORK_BUFFER_SIZE = 294;
        byte[] derWorkBuffer = new byte[DER_WORK_BUFFER_SIZE];

        // try-with-resources closes the asset stream; any read or key-parsing failure returns
        // null.
        try (InputStream in = getResources().getAssets().open("public_key.der")) {
            in.read(derWorkBuffer, 0, DER_WORK_BUFFER_SIZE);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(derWorkBuffer);
            return (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 与えられたデータをエンコードします。
     * @param data エンコード対象
     * @return エンコード結果
     */
    protected static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line; without it, Base64 output gets newline characters
        // every 76 characters.
        byte[] enc_bytes = Base64.encode(data, Base64.NO_WRAP);
        if (enc_bytes == null) return null;

        try {
            return new String(enc_bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Builds the coupon ad through AdProxy, attaches it to ad_area and starts it. If intoView or
     * start throws, ad_product stays set and still receives the lifecycle calls.
     */
    private void loadAdDelay() {

        try {
            ad_product = AdProxy.adCreator_coupon().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("CouponFragment.loadAdDelay",e.toString());
        }
    }

    /**
     * Returns null after onDestroyView.
     */
    public WebView getWebView() {
        return webView;
    }

}
