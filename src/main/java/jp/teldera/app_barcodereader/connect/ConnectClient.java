/*
 * Sends one HTTP GET or POST per run through Apache HttpClient and keeps the status, two response
 * headers and the body as text, a re-encoded image or raw bytes, or hands the open stream to the
 * caller. The constructors and use() set the type, URL, body and RequestParam, and start() then
 * runs sendText and sendTextClient on the calling thread. sendTextClient runs the request on a
 * worker thread named "connectWait" and spins until that thread ends or cancel() from another
 * thread sets isExecCancel. Failures are stored with setError rather than thrown, then observers
 * are notified and isConnectEnd is set. callback() is a separate step that reports the stored
 * result to an IConnectAsyncResponse.
 */
package jp.teldera.app_barcodereader.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.exception.HttpStatusCodeException;
import jp.teldera.app_barcodereader.model.exception.SocketAbortException;
import jp.teldera.app_barcodereader.util.DebugUtil;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * WEBサーバーへデータを送受信します.
 * <br><br>
 * 引数のクラスパラメータ指定でマルチパートの送信も可能にしてる
 */
public class ConnectClient {

    /** タイムアウトのデフォルト値(ms) */
    private static int TIME_OUT = 5 * 1000;
    /**
     * Read (socket) timeout used by getDefaultRequestParam, alongside the 5 second connect timeout
     * TIME_OUT.
     */
    private static int READ_TIME_OUT = 30 * 1000;

    /** レスポンス読み込み用バッファの初期サイズ上限(byte) */
    private static final int MAX_INITIAL_BUFFER_SIZE = 1024 * 1024;

    /** debug用のパラメータ */
    public static ArrayList<String> debugResult = new ArrayList<String>();



    // --- 接続状態
    public static final int SUCCESS      = 200; //通信に成功
    /**
     * use() sets responseCode to this value, so it stays -1 when no HTTP status line was received,
     * for example on a connect failure or a cancel before the response.
     */
    public static final int NG           = -1;  //通信に失敗
    public static final int FORBIDDEN    = 403; //認証 非対応
    public static final int NOT_FOUND    = 404; //未登録
    public static final int INTERTNAL    = 500; //サーバーエラー

    /* プロパティ */
    private ConnectType type;
    /**
     * Built fresh in each sendTextClient call and shut down and set to null by checkCancelState or
     * close(), so a later cancel() finds it null.
     */
    private HttpClient httpClient;
    /**
     * cancel() reads and clears the two request fields from another thread under the requestParam
     * lock, which is the same lock the worker thread holds while it picks its target.
     */
    private HttpGet httpGetRequest;
    private HttpPost httpPostRequest;

    /** リクエストデータ */
    private String requestData;
    /** URL */
    private String url;
    /** レスポンス取得用 */
    private String responseStr;
    /**
     * Filled for any option other than 0 and 131072, which includes the 65536 that use() sets for
     * image types.
     */
    private byte[] responseBin;
    /**
     * Filled only for option 131072, with the decoded image re-encoded as PNG.
     */
    private byte[] responseImg;
    private int responseCode;
    /**
     * Set by start() for every failure it catches, including SocketAbortException from a cancel
     * and HttpStatusCodeException for a non-200 status.
     */
    private Throwable error;
    /**
     * Volatile because the worker thread writes it while the waiting thread and getInputStream
     * read it.
     */
    private volatile HttpResponse httpResponse;

    // --- ストリーム用パラメータ
    /** ストリームとして使う場合 true */
    private boolean useInputStream;
    /** 利用者からのキャンセルが機能 */
    private boolean isUserCancel;
    /** ストリームの取得 http getContent()で取得したものをそのまま使う */
    private InputStream streamIn;
    /** ストリームを使う場合 true */
    private boolean isStream;
    /** キャンセルが実行された場合 true */
    private volatile boolean isExecCancel;
    /** コネクション処理が終了済み */
    private boolean isConnectEnd;
    /**
     * Set on the first start() and never cleared, including by use() or reStart().
     */
    private boolean isStart;

    /** 接続フラグ */
    private boolean isRestart;
    /** 破棄フラグ */
    private boolean isQuit;
    /** デバック用文字列のセット */
    private String debugResponse;


    /** 接続パラメータ */
    private RequestParam requestParam;

    /** ローカル内のストリーム処理を実行 ExecuteTask内でまた別に行う場合の処理 */
    private volatile boolean isExecuteLocalTask;

    /**
     * Worker thread kept only in stream mode, so that closeStream can join it before shutting the
     * connection down.
     */
    private Thread streamThread;

    /**
     * デバッグ用パラメータ
     */
    private boolean useFilter = false;
    private boolean useDebug2 = false;

    // --- Observer
    private ArrayList<ConnectClientObserver> observers = new ArrayList<ConnectClientObserver>();
    /**
     * The list is not synchronized, so observers are expected to be added before start() runs on
     * another thread.
     */
    public void addObserver(ConnectClientObserver o) { observers.add(o);}
    public void deleteObserver(ConnectClientObserver o) { observers.remove(o); }
    /**
     * Called once at the end of each start(), after the error is stored, on the thread that ran
     * start().
     */
    public void notifyObservers() {
        for(ConnectClientObserver o : observers){
            o.update(this);
        }
    }
    /* コンストラクター */

    public ConnectClient(ConnectType connectType, String connectUrl) {
        // Passes a new default RequestParam, which use() may still change to option 65536 and GET
        // for image types.
        use(connectType, connectUrl, null, this.getDefaultRequestParam());
    }

    public ConnectClient(ConnectType connectType, String connectUrl, String sendData, RequestParam param) {
        use(connectType, connectUrl, sendData, param);
    }

    /**
     * For the listed types param is written to before setRequestParam's null fallback, so param
     * must not be null for them. The first group forces option 65536 and GET. Because 65536 is
     * neither 0 nor 131072, parseSendResult stores those bodies in responseBin.
     */
    public void use(ConnectType connectType, String connectUrl, String sendText, RequestParam param) {

        if (connectType == ConnectType.ICON_IMAGE_REQUEST
                || connectType == ConnectType.ICON_PLAIN_IMAGE_REQUEST
                || connectType == ConnectType.COVER_IMAGE_REQUEST
                || connectType == ConnectType.ACTION_IMAGE_REQUEST
                || connectType == ConnectType.NOTICE_IMAGE_REQUEST
                || connectType == ConnectType.NOTICE_THUMBNAIL_IMAGE_REQUEST
                || connectType == ConnectType.NOTICE_OPERATING_IMAGE_REQUEST
                || connectType == ConnectType.NOTICE_OPERATING_THUMBNAIL_IMAGE_REQUEST
                || connectType == ConnectType.OUTSIDE_IMAGE_REQUEST
                || connectType == ConnectType.LOCOBO_IMAGE_REQUEST
                || connectType == ConnectType.LOCOBO_MAP_IMAGE_REQUEST){
            param.option = 65536;
            param.method = "GET";
        }

        // These types also read raw bytes, but they keep whatever method the caller set.
        if (connectType == ConnectType.DM_IMAGE_REQUEST
                || connectType == ConnectType.PROFILE_ICON_REQUEST
                || connectType == ConnectType.PROFILE_COVER_REQUEST){
            param.option = 65536;
        }

        this.setType(connectType);
        this.setUrl(connectUrl);

        this.setRequest(sendText);
        this.setRequestParam(param);

        use();
    }

    /**
     * Resets the text, image, error, code and cancel flags for a new run. responseBin, the header
     * values and the request objects keep what a previous run left.
     */
    public void use() {
        this.setResponse(new String());
        this.setResponseImage(null);
        this.setError(null);
        this.setResponseCode(NG);
        this.isUserCancel = false;
        this.isExecCancel = false;
        this.isConnectEnd = false;
    }

    /**
     * 接続パラメータ
     */
    public void setRequestParam(RequestParam requestParam) {
        // A null argument falls back to getDefaultRequestParam, which means POST, JSON, option 0
        // and the default timeouts.
        if (requestParam != null) {
            this.requestParam = requestParam;
        } else {
            this.requestParam = getDefaultRequestParam();
        }
    }


    private IConnectAsyncResponse callback;

    public void setCallBack (IConnectAsyncResponse back) {
        this.callback = back;
    }

    public boolean hasCallBack () {

        return this.callback != null;
    }

    /**
     * Calls onConnect only when no error was stored, then always calls both post-execute hooks.
     * Each block swallows its own exceptions, so a failure in onConnect still lets the hooks run.
     * With no callback set, the NullPointerException is swallowed and nothing happens, so check
     * hasCallBack first.
     */
    public void callback() {

        try {
            if ( this.error == null ) {

                this.callback.onConnect(ConnectClient.this);
            }
        } catch (Exception e) {
        }

        try {
            this.callback.onPostExecuteImpl(ConnectClient.this, error);
            this.callback.onPostExecuteImpl_debug(ConnectClient.this, error);
        } catch (Exception e) {
        }
    }

    /** 接続情報 */
    public RequestParam getRequestParam() {
        return this.requestParam;
    }

    /**
     * デフォルトの初期化パラメータのセット
     */
    public static RequestParam getDefaultRequestParam() {
        // Option 0 makes parseSendResult return the body as text. useUserCancel and the mime type
        // are set here, but sendTextClient reads neither of them.
        RequestParam param = new RequestParam();
        param.connect_timeout = TIME_OUT;
        param.connect_read_timeout = READ_TIME_OUT;
        param.method = "POST";
        param.useStream = false;
        param.option = 0;
        param.setMultiPart(false);
        param.useUserCancel = true;
        param.setMimeType("application/json"); // デフォルトはJSONのデータ
        return param;
    }


    /**
     * 接続処理のキャンセル <br>
     * 接続終了後のキャンセル要求は無視される。<br><br>
     * 破棄後の参照は null となるので、注意
     */
    public synchronized boolean cancel(boolean userCacnel) {

        // Once start() has finished, cancel() does nothing and returns false.
        if (this.isConnectEnd) {
            LogUtil.s(" => connecttin end. ignore cancel request.");
            return false;
        }

        LogUtil.s(" => to connecttin cancel.");

        boolean cancel = false;

        // The abort happens while a POST or GET request is held; with neither set, this returns
        // false and only isExecCancel is set, which the wait loop and checkCancelState still
        // honour.
        if (this.httpPostRequest != null || this.httpGetRequest != null) {
            try {
                // Holds the same lock as the worker's target selection, so the worker cannot pick
                // a request while it is being aborted and cleared.
                synchronized (this.requestParam) {
                    if (this.httpPostRequest != null) {
                        this.httpPostRequest.abort();
                    }
                    if (this.httpGetRequest != null) {
                        this.httpGetRequest.abort();
                    }
                }
                // Shutting the connection manager down makes a blocked execute() in the worker
                // fail, so the worker ends and clears isExecuteLocalTask.
                if (this.httpClient != null) {
                    this.httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                LogUtil.s("connect abort exception. " + e);
            }
            cancel = true;

            // With both requests cleared, a worker that has not yet picked a target finds none and
            // sends nothing.
            synchronized (this.requestParam) {
                this.httpGetRequest = null;
                this.httpPostRequest = null;
                this.isUserCancel = userCacnel;
            }
        }

        // The wait loop in sendTextClient sees this volatile flag and stops waiting.
        // checkCancelState then turns it into a SocketAbortException.
        this.isExecCancel = true;

        return cancel;
    }

    /**
     * イベント ThradのRun処理内で実行することを想定 スレット処理内実行しないと対応できない場合もあるけど
     */
    public void start() {

        // Runs the whole exchange on the calling thread and blocks until the body is read, or
        // until the response arrives in stream mode.
        this.isStart = true;

        DebugUtil.getTime();
        long startTime = System.currentTimeMillis();

        try {

            this.sendText(this.url, this.requestData);

            //接続後のデバッグ用のフラグ
            if ( !this.useFilter ) {
                DebugUtil.isConnectFilter();
            }

        } catch (HttpStatusCodeException e){

            // Thrown for any status other than 200. responseCode already holds the real code, for
            // example 404 or 304.
            setError(e);
            close();
            
        } catch (SocketException se) {

            LogUtil.s("------------------------");
            LogUtil.s("connectClient start() socketException: " + se.toString());
            LogUtil.s("------------------------");

            // Also covers the "http connect error." thrown when the worker ended without a
            // response.
            setError(se);
            close();

        } catch (Exception e) {

            e.printStackTrace();

            setError(e);
            close();

        } catch (OutOfMemoryError e) {

            // The connection is released before recovery is attempted, and the error is recorded
            // after that.
            close();
            DebugUtil.recovery(e, "connectClient");
            setError(e);

        } catch (Throwable e) {

            setError(e);
            close();
        }

        if (LogUtil.isDebuggable()) {
            try {
                long end = System.currentTimeMillis() - startTime;
                LogUtil.s("  connect execute time: " + end);

            } catch (Exception e) {
                LogUtil.s("debug error=>" + e);
            }
        }

        // Observers run before isConnectEnd is set, so a cancel() made from an observer is still
        // accepted. After this line cancel() returns false.
        this.notifyObservers();

        this.isConnectEnd = true;

    }

    /**
     * 状態を初期化して、再度接続を開始する。
     */
    public void reStart() {
        // Clears the result state with use() and sends the same URL, body and parameters again.
        use();
        start();
    }

    /**
     * サーバーの戻り文字列の保持
     */
    private void parseSendResult(InputStream inStream, int len) throws Throwable {

        // readLine strips each line ending and a "\n" is appended after every line. For example,
        // the body "a\r\nb" becomes "a\nb\n". Bytes are decoded with the platform default charset.
        if (this.requestParam.option == 0) {
            BufferedReader buff = new BufferedReader(new InputStreamReader(inStream));
            StringBuffer sb = null;
            try {

                // len is only an initial capacity: at least 1024 and at most
                // MAX_INITIAL_BUFFER_SIZE, taken from Content-Length.
                sb = new StringBuffer(len);
                String s;
                while ((s = buff.readLine()) != null) {
                    sb.append(s).append("\n");
                }

            } catch (Throwable e) {
                LogUtil.s( "alocate size: " + sb.length() + "byte");
                buff.close();
                sb.setLength(0);
                throw e;
            }
            buff.close();

            this.responseStr = sb.toString();

        } else if ( this.requestParam.option == 131072 ) {
            
            // Decodes at half size (an 800x600 image gives 400x300) and re-encodes losslessly as
            // PNG. If the decode fails, responseImg becomes an empty array, not null.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 1 で1/1 2で1/2 のサイズ設定
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, options);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (bitmap != null) {
                // 圧縮状態を100として、受け取る
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            this.responseImg = os.toByteArray();
        } else {

            // Copies the body byte by byte into responseBin, using len as the starting capacity.
            ByteArrayOutputStream os = new ByteArrayOutputStream(len);
            int bin;
            while ((bin = inStream.read()) != -1) {
                os.write(bin);
            }

            this.responseBin = os.toByteArray();
            inStream.close();
        }
    }

    /**
     * 渡された文字列をサーバーに送信。addHeader付き
     */
    private void sendText(String url, String sendData) throws Throwable {

        // When external_iconitId is set, ConnectConfig.factoryImageUrl builds the URL from the
        // type and that id, and the url argument is ignored.
        String connectUrl = url;

        //画像系のリクエストの場合に、省略形を復旧する
        if ( this.getRequestParam().external_iconitId != null ) {

            connectUrl = ConnectConfig.factoryImageUrl(this.type,
                    this.getRequestParam().external_iconitId);
        }

        LogUtil.s(connectUrl);

        if (LogUtil.isDebuggable()) {
            long time = System.currentTimeMillis();
            if (this.type == ConnectType.ICON_IMAGE_REQUEST) {

            }
        }

        this.sendTextClient(connectUrl, sendData);

    }

    public ConnectType getType() {
        return type;
    }

    public void setType(ConnectType type) {
        this.type = type;
    }

    public String getRequest() {
        return requestData;
    }

    public void setRequest(String requestData) {
        this.requestData = requestData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Deprecated
    public byte[] getResponseImage() {
        return responseImg;
    }

    public void setResponseImage(byte[] responseImg) {
        this.responseImg = responseImg;
    }

    public boolean hasError() {
        return this.error != null;
    }
    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    protected void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return responseStr;
    }

    /**
     * Decodes responseStr as JSON, so it only applies to option 0 responses. After a failed run,
     * the text is the empty string set by use().
     */
    public <T> T getResponseWithJsonic(Class<? extends T> clazz) {

        return JSON.decode(getResponse(), clazz);
    }

    private String response_header_last_modified;

    public String getLastModified() {
        return this.response_header_last_modified;
    }

    private String response_header_content_type;

    public String getContentType() {
        return this.response_header_content_type;
    }

    public byte[] getResponseBinary() {

        return this.responseBin;
    }

    public void setResponse(String response) {
        this.responseStr = response;
    }

    /** 文字列を返さずにストリームとして返す */
    public void enableStream(boolean s) {
        this.useInputStream = s;
    }

    /**
     * ストリーム参照用を利用者へ 同期が掛かっているのに注意する
     */
    public InputStream getInputStream() throws IOException {
        // Only valid in stream mode and after a response arrived. The entity content is fetched
        // once and the same stream is returned until closeStream clears it.
        if (!this.useInputStream) {
            throw new IOException("Input stream is not use.");
        } else if (this.httpResponse == null) {
            throw new IOException("http respponse is not open.");
        }
        synchronized (this) {
            if (this.streamIn == null) {
                this.streamIn = this.httpResponse.getEntity().getContent();
            }
        }
        return this.streamIn;
    }

    /**
     * ストリームが閉じられているかの確認
     */
    public boolean isCloseStream() {
        // Also returns true before getInputStream was first called, because streamIn starts null.
        LogUtil.s("checkStream isNull=" + (this.streamIn == null));
        return this.streamIn == null;
    }

    /**
     * ストリーム処理の終了化
     */
    public void closeStream() {
        // Does nothing unless stream mode stored the worker thread. Otherwise it closes the stream
        // under the same monitor that getInputStream uses, waits for the worker, and releases the
        // connection.
        if (this.streamThread == null) {
            return;
        }
        synchronized (this) {
            if (this.streamIn != null) {
                InputStream in = this.streamIn;
                this.streamIn = null;
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        try {
            this.streamThread.join();
        } catch (Exception e) {
        }
        this.httpClient.getConnectionManager().shutdown();
    }

    public boolean isUserCancel() {
        return this.isUserCancel;
    }

    public boolean isStream() {
        return this.isStream;
    }

    /**
     * Consumes a pending cancel: it clears isExecCancel, marks isUserCancel true whatever flag
     * cancel() was given, shuts down and drops httpClient, and throws SocketAbortException. It
     * shares this monitor with cancel().
     */
    private synchronized void checkCancelState() throws Exception {
        // キャンセルの場合は処理を破棄します
        if (isExecCancel) {

            this.isUserCancel = true;

            this.isExecCancel = false;
            try {
                if (this.httpClient != null) {
                    this.httpClient.getConnectionManager().shutdown();
                    this.httpClient = null;
                }
            } catch (Exception e) {
            }

            throw new SocketAbortException();
        }
    }

    /**
     * ヘッダーの情報を取得 (Last-Modified, Content-Type)
     */
    private void checkResponseHeader(Header[] header) {
        // Names are lowercased before comparing, so "Last-Modified" and "last-modified" both
        // match. If a header repeats, the last value wins.
        for (Header h : header) {
            String name = h.getName().toLowerCase();

            if (name.equals("last-modified")) {
                this.response_header_last_modified = h.getValue();
            } else if (name.equals("content-type")) {
                this.response_header_content_type = h.getValue();
            }
        }
    }


    /**
     * 通常処理 渡された文字列をサーバーに送信。addHeader付き
     */
    private void sendTextClient(final String url, String sendData) throws SocketException, IOException, Throwable {
        // The user agent carries the client version and device model for every type except
        // OUTSIDE_IMAGE_REQUEST.
        httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, getRequestParam().getConnectTimeOut());
        HttpConnectionParams.setSoTimeout(httpParams, getRequestParam().getConnectReadTimeOut());
        if (!this.type.equals(ConnectType.OUTSIDE_IMAGE_REQUEST)) {
            httpParams.setParameter("http.useragent",
                    "IconitClient ver=" + ClientInfo.getInstance().getVersion() + ",device=" + DeviceUtil.getDeviceModel());
        }

        final ConnectListener listener = this.getRequestParam().uploadListener;
        String liteTime = this.getRequestParam().if_modified_since;

        // POST
        if (!getRequestParam().getRequestMethod().equals("GET")) {
            httpPostRequest = new HttpPost(url);
            httpPostRequest.setHeader("Pragma", "No-cache");
            httpPostRequest.setHeader("Accept-Encoding", "gzip");
            // A conditional request answered with 304 is not 200, so it ends as an
            // HttpStatusCodeException with responseCode 304.
            if (liteTime != null) {
                this.httpPostRequest.setHeader("if-Modified-Since", liteTime);
            }

            // Body choice: multipart, or else sendData as UTF-8 JSON when single_data is null.
            // Otherwise single_data type 3 is a file path, type 4 a URI and any other type a byte
            // array. The three counting entities report upload progress to the listener.
            if (getRequestParam().isMulitiPart()) {
                this.multipartMode(httpPostRequest, sendData, getRequestParam());
            } else {

                if ( this.getRequestParam().single_data == null ) {

                    StringEntity entity = new StringEntity(sendData, "UTF-8");
                    entity.setContentType("application/json");
                    httpPostRequest.setEntity(entity);

                } else if ( this.getRequestParam().single_data.getType() == 3 ) {

                    CountingFileEntity entity = new CountingFileEntity(
                            new File(this.getRequestParam().single_data.getString()),
                            listener);
                    entity.setContentType(this.getRequestParam().single_data.getMime());
                    httpPostRequest.setEntity(entity);

                } else if ( this.getRequestParam().single_data.getType() == 4 ) {

                    CountingUriStreamEntity entity = new CountingUriStreamEntity(getRequestParam().single_data.getUri(), listener);
                    entity.setContentType(this.getRequestParam().single_data.getMime());
                    httpPostRequest.setEntity(entity);

                } else {

                    CountingByteArrayEntity entity = new CountingByteArrayEntity( this.getRequestParam().single_data.getBytes(), listener );
                    entity.setContentType(this.getRequestParam().single_data.getMime());
                    httpPostRequest.setEntity(entity);
                }
            }

            // -- GET
        } else {
            httpGetRequest = new HttpGet(url);
            httpGetRequest.setHeader("Pragma", "No-cache");
            httpGetRequest.setHeader("Accept-Encoding", "gzip");
            if (liteTime != null) {
                this.httpGetRequest.setHeader("if-Modified-Since", liteTime);
            }
        }

        // --- 処理の実行

        // エントリーキャンセルのチェック
        checkCancelState();

        // Cleared so that a response left from a previous run cannot be mistaken for this run's
        // result.
        this.httpResponse = null;

        // The worker clears this flag when it ends. The wait loop below stops on that or on
        // isExecCancel.
        this.isExecuteLocalTask = true;

        // --- 接続を行うスレッドの実行
        final ConnectClient thi = this;

        // Prefers the GET request when one is set. If cancel() already cleared both, no request is
        // sent and httpResponse stays null. Exceptions from execute() are swallowed, so a failure
        // shows up only as a null response.
        Runnable run = new Runnable() {
            public void run() {
                try {
                    HttpRequestBase target = null;
                    synchronized (thi.requestParam) {
                        if (thi.httpGetRequest == null) {
                            target = httpPostRequest;
                        } else {
                            target = httpGetRequest;
                        }
                    }
                    if (target != null) {
                        if (listener != null) {
                            listener.onConnectStart();
                        }
                        httpResponse = httpClient.execute(target);
                    }
                } catch (Exception e) {
                }

                isExecuteLocalTask = false;
            }
        };

        Thread responseThred = new Thread(run, "connectWait");
        responseThred.start();
        // --- 接続待ち
        while (true) {
            if (isExecCancel) {
                // cancel実行で停止
                break;
            } else if (!isExecuteLocalTask) {
                // 接続スレッドの処理が終了
                break;
            }
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }

        // A pending cancel is reported first as a SocketAbortException. Otherwise a null response
        // means an exception inside the worker thread, which swallows it; callers see it as a
        // SocketException.
        checkCancelState();
        if (httpResponse == null) {
            throw new SocketException("http connect error.");
        }

        // エントリーキャンセルのチェック
        checkCancelState();

        // The code is stored before it is checked, so callers can read it even when the status
        // check below throws.
        int status_code = httpResponse.getStatusLine().getStatusCode();
        setResponseCode(status_code);

        Header[] headers = httpResponse.getAllHeaders();
        this.checkResponseHeader(headers);

        // Every status except 200 fails, including other 2xx codes such as 204, after the request
        // is aborted and the connection released.
        if (status_code != SUCCESS) {
            if (this.httpPostRequest != null) {
                this.httpPostRequest.abort();
            }
            if (this.httpClient != null) {
                this.httpClient.getConnectionManager().shutdown();
            }

            throw new HttpStatusCodeException(status_code);
        }

        // エントリーキャンセルのチェック
        checkCancelState();

        if (!this.useInputStream) {

            // Example: a Content-Length of 5000 gives 5000, 3000000 is capped at 1048576, and 500
            // or no header gives 1024. A non-numeric value throws NumberFormatException, which
            // start() records as the error.
            int len = 1024;
            Header h = httpResponse.getFirstHeader("Content-Length");
            if (h != null && h.getValue() != null) {
                int lenX = Integer.parseInt(h.getValue());
                if (lenX > len) {
                    len = Math.min(lenX, MAX_INITIAL_BUFFER_SIZE);
                }
            }

            InputStream inStream = null;

            // 圧縮されていたら
            h = httpResponse.getEntity().getContentEncoding();
            // Only gzip is unwrapped. Any other encoding, deflate included, is read as delivered
            // through the fallback below.
            if (h != null) {
                String encoding = h.getValue();
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    inStream = new GZIPInputStream(httpResponse.getEntity().getContent());
                } else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {

                }
            }
            if (inStream == null) {
                inStream = httpResponse.getEntity().getContent();
            }

            // The body is fully read before the worker is joined and the connection manager is
            // shut down.
            this.parseSendResult(inStream, len);

            // 完了待ち
            responseThred.join();

            // エントリーキャンセルのチェック
            checkCancelState();

            // --- コネクションの停止
            httpClient.getConnectionManager().shutdown();

            if (listener != null) {
                listener.onConnectEnd();
            }

        } else {

            // 送信終了の待ちはしない
            this.isStream = true;
            // In stream mode nothing is read and the connection stays open. The caller reads
            // through getInputStream and must call closeStream to join this thread and release the
            // connection.
            this.streamThread = responseThred;
        }


    }

    /**
     * マルチパートでのデータ設定を行う.
     *
     */
    protected void multipartMode(HttpPost httpPost, String sendData,
                                 RequestParam param) throws UnsupportedEncodingException {

        // The JSON text goes in a part named "json", then each map entry becomes a byte part with
        // its mime type and an empty file name. HashMap iteration decides the order of the parts.
        MultipartEntity multiPartEntity = new MultipartEntity();
        multiPartEntity.addPart("json", new StringBody(sendData));

        HashMap<String, HttpContent> datas = param.getMultipartRequest();
        Set<String> keys = datas.keySet();
        Iterator<String> ite = keys.iterator();

        // --- 画像の付加登録
        while (ite.hasNext()) {

            String param_name = ite.next();
            HttpContent c = datas.get(param_name);

            ByteArrayBody binaryBody = new ByteArrayBody(c.getBytes(), c.getMime(),
                    "");
            multiPartEntity.addPart(param_name, binaryBody);
        }

        httpPost.setEntity(multiPartEntity);
    }

    /**
     * Checks httpClient again inside the lock, so concurrent callers shut it down only once.
     * Shutdown errors are swallowed.
     */
    private void close() {
        if ( this.httpClient != null ) {
            synchronized (this) {
                try {
                    if (this.httpClient != null) {
                        this.httpClient.getConnectionManager().shutdown();
                        this.httpClient = null;
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * @return the isStart
     */
    public boolean isStartedConnect() {
        return isStart;
    }

    /**
     * @param restart
     *            the restart to set
     */
    public void setEnableRestart(boolean restart) {
        // Only stored and returned here. The class itself never restarts on this flag.
        this.isRestart = restart;
    }

    /**
     * @return the restart
     */
    public boolean isEnableRestart() {
        return isRestart;
    }

    /**
     * @return the quit
     */
    public boolean isQuit() {
        return isQuit;
    }

    /**
     * @param quit
     *            the quit to set
     */
    public void setQuit(boolean quit) {
        // Only stored and returned here. Nothing in the class stops or releases on it.
        this.isQuit = quit;
    }

    /**
     * @param debugResponse
     *            the debugResponse to set
     */
    public void setDebugResponse(String debugResponse) {
        // Only stored here. No method of the class reads it back.
        this.debugResponse = debugResponse;
    }

    /**
     * Only stored and returned here. The response handling does not change with it.
     */
    public void setDebug2 (boolean flg) {
        this.useDebug2 = flg;
    }

    public boolean isEnableDebug2 () {
        return this.useDebug2;
    }

}
