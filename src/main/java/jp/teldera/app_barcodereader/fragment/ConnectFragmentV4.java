/*
 * Builds JSON requests for the server's API4 calls, sends them through the connect controller, and
 * routes each reply to a per-type hook method. Most request methods fill a request object,
 * serialize it with JSONIC, log it, and pass the string with a ConnectType to the controller.
 * Upload methods instead carry their content in RequestParam.single_data with a null body. Replies
 * reach onConnect, which first checks the body for a quit flag and otherwise dispatches on the
 * client's type to a responseXxxImpl hook; the hooks are empty here for subclasses to fill.
 * onPostExecuteImpl receives the finished client and any error, forwards both to an optional
 * simple callback kept in the RequestParam, shows a toast on network errors, and closes the
 * progress dialog once the controller reports no connections.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectListener;
import jp.teldera.app_barcodereader.connect.ConnectType;
import jp.teldera.app_barcodereader.connect.HttpContent;
import jp.teldera.app_barcodereader.connect.IConnectAsyncResponse;
import jp.teldera.app_barcodereader.connect.IConnectSimpleResponse;
import jp.teldera.app_barcodereader.connect.RequestParam;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.model.exception.NetworkNotFoundException;
import jp.teldera.app_barcodereader.model.exception.ServerForceMessageException;
import jp.teldera.app_barcodereader.model.exception.TaskAbortException;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.json.BoardMessage;
import jp.teldera.app_barcodereader.model.json.URLInfo;
import jp.teldera.app_barcodereader.model.json.request.BaseRequest;
import jp.teldera.app_barcodereader.model.json.request.BoardPostRequest;
import jp.teldera.app_barcodereader.model.json.request.BoardReportRequest;
import jp.teldera.app_barcodereader.model.json.request.IconAddRequest;
import jp.teldera.app_barcodereader.model.json.request.IconInquireRequest;
import jp.teldera.app_barcodereader.model.json.request.NotificationSetRequest;
import jp.teldera.app_barcodereader.model.json.request.NotificationUnsetRequest;
import jp.teldera.app_barcodereader.model.json.request.ProfileExchangeRequest;
import jp.teldera.app_barcodereader.model.json.request.URLInfoRequest;
import jp.teldera.app_barcodereader.model.json.request.WebUITokenRequest;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.notify.LocalNotifyManager;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.UserSetting;

import net.arnx.jsonic.JSON;

public class ConnectFragmentV4 extends BaseFragment {

    /**
     * Static, so one count is shared by every instance; onConnect increments it each time a reply
     * carries the quit flag, before calling responseQuit.
     */
    protected static int _quit_count = 0;

    /**
     * Sends the same API4_TOS call as requestTOS, but builds the request through the
     * BaseRequest(String) constructor instead of the no-argument one. Serialization drops null
     * fields, as in the two-argument postRequest.
     */
    protected void requestFirstTOS() {
        try {
            final BaseRequest request = new BaseRequest(new String());
            postRequest(ConnectType.API4_TOS, request);
        } catch (Throwable e) {
            // Every request method here catches Throwable and only prints it, so a caller gets no
            // signal when building or sending the request fails.
            e.printStackTrace();
        }
    }

    protected void requestTOS() {
        try {
            final BaseRequest request = new BaseRequest();
            postRequest(ConnectType.API4_TOS, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void requestUpgrade() {
        try {
            final BaseRequest request = new BaseRequest();
            postRequest(ConnectType.API4_UPGRADE, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies the whole JSON body, which is wrapped by BaseRequest(json).
     * param_auto_notclose_progress keeps onPostExecuteImpl from closing the progress dialog when
     * this call ends. The simple callback receives onPostExecuteImpl and onConnectDropped for this
     * request.
     */
    public void requestWebUpgrade(String json, IConnectSimpleResponse param_simple_callback) {
        try {
            final BaseRequest request = new BaseRequest(json);
            final RequestParam request_param = ConnectClient.getDefaultRequestParam();
            request_param.param_simple_callback = param_simple_callback;
            request_param.param_auto_notclose_progress = true;
            postRequest(ConnectType.API4_UPGRADE, request, request_param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills in defaults before sending: an icon with no type becomes "Unknown", and one whose
     * source has no type becomes "QR". The list is assigned to the request, not copied, so the
     * caller's icon objects are changed in place. Each icon needs a non-null source. Otherwise the
     * loop throws, the catch swallows the error, and no request is sent.
     */
    protected void requestIconInquire(final ArrayList<BaseIconV4> icons) {
        try {
            final IconInquireRequest request = new IconInquireRequest();
            request.icons = icons;
            if (request.icons != null) {
                for (BaseIconV4 icon : request.icons) {
                    if (icon.type == null) icon.type = "Unknown";
                    if (icon.source.type == null) icon.source.type = "QR";
                }
            }
            postRequest(ConnectType.API4_ICON_INQUIRE, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the two-argument postRequest, so null fields are left out of the JSON and no
     * RequestParam is passed to the controller.
     */
    protected void requestIconAdd(final BaseIconV4 icon) {
        try {
            final IconAddRequest request = new IconAddRequest(icon);
            postRequest(ConnectType.API4_ICON_ADD, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through postRequestIgnoreNull so null fields are still left out while a callback is
     * attached. The three-argument postRequest would keep the nulls.
     */
    protected void requestIconAdd(final BaseIconV4 icon, IConnectSimpleResponse param_simple_callback) {
        try {
            final RequestParam request_param = ConnectClient.getDefaultRequestParam();
            request_param.param_simple_callback = param_simple_callback;
            final IconAddRequest request = new IconAddRequest(icon);
            postRequestIgnoreNull(ConnectType.API4_ICON_ADD, request, request_param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void requestProfileExchange(final BaseIconV4 icon) {
        try {
            final ProfileExchangeRequest request = new ProfileExchangeRequest(icon);
            postRequest(ConnectType.API4_PROFILE_EXCHANGE, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The same URLInfo list goes into both the request body and param_work_obj, so response
     * handling can reach the original objects through client.getRequestParam(). The three-argument
     * postRequest keeps null fields in the JSON.
     */
    protected void requestURLInfo(final ArrayList<URLInfo> param_work_obj) {
        try {
            final URLInfoRequest request = new URLInfoRequest(param_work_obj);
            final RequestParam request_param = ConnectClient.getDefaultRequestParam();
            request_param.param_work_obj = param_work_obj;
            postRequest(ConnectType.API4_URL_INFO, request, request_param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips postRequest and calls connect_async directly so the async callback can be handed to
     * the controller. The body is built with JSON.encode, so null fields stay in.
     */
    protected void requestURLInfoAsync(final ArrayList<URLInfo> param_work_obj, IConnectAsyncResponse param_async_callback) {
        try {
            final URLInfoRequest request = new URLInfoRequest(param_work_obj);
            // デフォルト値をセット
            final RequestParam request_param = ConnectClient.getDefaultRequestParam();
            request_param.param_work_obj = param_work_obj;
            String json = JSON.encode(request);
            LogUtil.s(json);
            getConnectController().connect_async(param_async_callback, ConnectType.API4_URL_INFO, json, request_param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The simple callback is stored in the RequestParam. onPostExecuteImpl and onConnectDropped
     * look it up there for this request.
     */
    public void requestWebUIToken(IConnectSimpleResponse param_simple_callback) {
        try {
            final WebUITokenRequest request = new WebUITokenRequest();
            final RequestParam request_param = ConnectClient.getDefaultRequestParam();
            request_param.param_simple_callback = param_simple_callback;
            postRequest(ConnectType.API4_WEBUI_TOKEN, request, request_param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void requestNotification(final boolean isSet, final String url) {
        // Uses the controller's default RequestParam, so it has no callback, and onPostExecuteImpl
        // may close the progress dialog when the call ends.
        requestNotification(isSet, url, ConnectClient.getDefaultRequestParam());
    }

    protected void requestNotification(final boolean isSet, final String url, final RequestParam param_default_p) {
        try {

            // The progress dialog is posted through runOnUiThread, so this works whichever thread
            // calls it. If the fragment has no activity, the dialog is skipped but the request is
            // still sent.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(activity, R.string.connect_msg, true);
                    }
                });
            }
            // isSet picks SET or UNSET. Both send the URL-only request, and both replies go to
            // responseNotificationImpl in onConnect.
            if (isSet) {
                final NotificationSetRequest request = new NotificationSetRequest(url);
                final String json = JSON.encode(request);
                getConnectController().connect(ConnectType.API4_SET_NOTIFICATION, json, param_default_p);
            } else {
                final NotificationUnsetRequest request = new NotificationUnsetRequest(url);
                final String json = JSON.encode(request);
                getConnectController().connect(ConnectType.API4_UNSET_NOTIFICATION, json, param_default_p);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws TaskAbortException when the task is aborted, so responseNotificationStatusEnd runs
     * only for a live task. onConnect's switch has no case for NOTIFICATION_STATUS_REQUEST, so
     * this is not reached from there.
     */
    public void responseNotificationStatusImpl(ConnectClient client) throws Exception{
        if(isAbort()) throw new TaskAbortException();
        responseNotificationStatusEnd(client);
    }
    public void responseNotificationStatusEnd(ConnectClient client) throws Exception{
    }
    /**
     * onPostExecuteImpl calls this only when a NOTIFICATION_STATUS_REQUEST ends with an error. It
     * is empty here for subclasses to override.
     */
    public void responseNotificationStatusConnectError(ConnectClient client, Throwable e) throws Exception{
    }



    /**
     * The board request carries no fields beyond BaseRequest. The reply is dispatched to
     * responseBoardImpl.
     */
    public void requestBoard() {
        try {
            final BaseRequest request = new BaseRequest();
            postRequest(ConnectType.API4_BOARD, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void responseBoardImpl(ConnectClient client) throws Exception{

    }

    /**
     * Apart from the usual stack trace, a failure is also written through LogUtil.out.
     */
    public void requestBoardPost(BoardMessage message) {
        try {
            final BoardPostRequest request = new BoardPostRequest();
            request.message = message;
            postRequest(ConnectType.API4_BOARD_POST, request);
        } catch (Throwable e) {
            LogUtil.out(e.toString());
            e.printStackTrace();
        }
    }
    public void responseBoardPostImpl(ConnectClient client) throws Exception{

    }

    /**
     * Only the message id is sent. The reply is dispatched to responseBoardReportImpl.
     */
    public void requestBoardReport(String messageId) {
        try {
            final BoardReportRequest request = new BoardReportRequest();
            request.messageId = messageId;
            postRequest(ConnectType.API4_BOARD_REPORT, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void responseBoardReportImpl(ConnectClient client) throws Exception{

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory and sends the bytes as single_data
     * with a null JSON body. The iconitId is read from the User singleton when this is called.
     * There is no try/catch, so a null bitmap or a failing connect throws to the caller. Unlike
     * the other uploads, no simple callback is attached.
     */
    public void requestImageFileUpload(final Bitmap bitmap, final ConnectListener uploadListener){

        HttpContent content = new HttpContent();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        content.setBytes(byteArrayOutputStream.toByteArray());

        final RequestParam request_param = ConnectClient.getDefaultRequestParam();
        request_param.single_data = content;
        request_param.external_iconitId = User.getInstance().getIconitId();
        request_param.uploadListener = uploadListener;
        getConnectController().connect(ConnectType.API4_UPLOAD, null, request_param);
    }

    /**
     * Puts only the file path into the HttpContent, not the file's bytes. Any failure propagates
     * to the caller.
     */
    public void requestUriFileUpload(final String filePath, final ConnectListener uploadListener, final IConnectSimpleResponse param_simple_callback){
        HttpContent content = new HttpContent();
        content.setFilePath(filePath);


        final RequestParam request_param = ConnectClient.getDefaultRequestParam();
        request_param.single_data = content;
        request_param.external_iconitId = User.getInstance().getIconitId();
        request_param.uploadListener = uploadListener;
        request_param.param_simple_callback = param_simple_callback;
        getConnectController().connect(ConnectType.API4_UPLOAD, null, request_param);
    }

    /**
     * Reads the whole Uri into memory in 10240-byte chunks before sending, so memory use grows
     * with the content size. For example, a 25000-byte file takes three reads: 10240, 10240 and
     * 4520.
     */
    public void requestUriBytesUpload(final Uri uri, final ConnectListener uploadListener, final IConnectSimpleResponse param_simple_callback) throws Exception{
        HttpContent content = new HttpContent();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        final byte[] buf = new byte[10240];
        int read;
        InputStream is = null;
        try {
            is = MyApplication.getMyApplication().getContentResolver().openInputStream(uri);
            while ((read = is.read(buf)) != -1) {
                stream.write(buf, 0, read);
            }
            is.close();

        } catch (Exception e) {
            // Closes the stream on failure as well and rethrows the original exception, so the
            // caller sees why the read failed.
            if (is != null) is.close();
            throw e;
        }
        content.setBytes(stream.toByteArray());

        final RequestParam request_param = ConnectClient.getDefaultRequestParam();
        request_param.single_data = content;
        request_param.external_iconitId = User.getInstance().getIconitId();
        request_param.uploadListener = uploadListener;
        request_param.param_simple_callback = param_simple_callback;
        getConnectController().connect(ConnectType.API4_UPLOAD, null, request_param);
    }

    /**
     * Hands the Uri itself to HttpContent instead of reading it here, so the bytes are not
     * buffered by this method.
     */
    public void requestUriStreamUpload(final Uri uri, final ConnectListener uploadListener, final IConnectSimpleResponse param_simple_callback) throws Exception{
        HttpContent content = new HttpContent();
        content.setUrlStream(uri);

        final RequestParam request_param = ConnectClient.getDefaultRequestParam();
        request_param.single_data = content;
        request_param.external_iconitId = User.getInstance().getIconitId();
        request_param.uploadListener = uploadListener;
        request_param.param_simple_callback = param_simple_callback;
        getConnectController().connect(ConnectType.API4_UPLOAD, null, request_param);
    }

    /**
     * Every responseXxxImpl hook below is empty. onConnect calls the one that matches the client's
     * type, and a subclass overrides the ones it needs.
     */
    public void responseFileUploadImpl(ConnectClient client) throws Exception{

    }

    protected void requestIconitId() {
        try{
            final BaseRequest request = new BaseRequest();
            postRequest(ConnectType.API4_ICONITID, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void responseIconitIdImple(ConnectClient client) throws Exception{

    }
    public void responseIconInquireImpl(ConnectClient client) throws Exception{

    }
    public void responseIconAddImpl(ConnectClient client)throws Exception{

    }
    public void responseProfileExchangeImpl(ConnectClient client)throws Exception{

    }

    public void responseNotificationImpl(ConnectClient client)throws Exception{

    }
    public void responseUpgradeImpl(ConnectClient client)throws Exception{

    }

    public void responseURLInfoImpl(ConnectClient client)throws Exception{

    }

    public void responseWebUITokenImpl(ConnectClient client)throws Exception{

    }

    public void responseTOSImpl(ConnectClient client)throws Exception{

    }

    /**
     * Drops null fields from the JSON and uses the connect overload that takes no RequestParam.
     * The three-argument version below uses JSON.encode, which keeps nulls.
     */
    protected void postRequest(ConnectType type, BaseRequest request) throws Exception {
        JSON json = new JSON();
        json.setSuppressNull(true);
        String json_str = json.format(request);
        LogUtil.s(json_str);
        getConnectController().connect(type, json_str);
    }

    protected void postRequest(ConnectType type, BaseRequest request, RequestParam param_default_p) throws Exception {
        String json = JSON.encode(request);
        LogUtil.s(json);
        getConnectController().connect(type, json, param_default_p);
    }

    /**
     * Same null-dropping serialization as the two-argument postRequest, but passes the caller's
     * RequestParam through.
     */
    protected void postRequestIgnoreNull(ConnectType type, BaseRequest request, RequestParam param_default_p) throws Exception {
        JSON json = new JSON();
        json.setSuppressNull(true);
        String json_str = json.format(request);
        LogUtil.s(json_str);
        getConnectController().connect(type, json_str, param_default_p);
    }

    /**
     * Handles a server reply marked quit. It stops local notifications, marks the client as quit,
     * then wipes the user settings. The order matters: the notification setting is read before
     * removeUserSettings and written back after it, so it survives the wipe. The iconitId is
     * replaced only when the reply carries one, but the revision is always taken from
     * response.client. UserSetting.saveQuit then records the quit.
     */
    public void responseQuit(ConnectClient client, final BaseResponse response){

        LogUtil.s("quit 受信");
        LogUtil.s("  iconitId: " + response.client.iconitId);

        LocalNotifyManager.getInstance().destroy();

        client.setQuit(true);

        // 各種設定退避
        Notification notification = SettingsV4.getInstance().getNotification();

        // 各種設定削除
        UserSetting.removeUserSettings();

        // iconitId とリビジョンをセット
        if(response.client.iconitId != null)
            User.getInstance().setIconitId(response.client.iconitId);
        // setRevision gets the whole client object from the reply and is called whether or not an
        // iconitId was present.
        SettingsV4.getInstance().setRevision(response.client);

        // 退避保存した情報をセット
        SettingsV4.getInstance().setNotification(notification);

        // 退会情報を記憶
        UserSetting.saveQuit();
        
        final Activity activity = getActivity();
        if (activity != null && activity instanceof BaseFragmentActivity) {
            // 作成のみで実行はされない
            final Runnable showDialogRun = new Runnable() {
                @Override
                public void run() {
                    LogUtil.s(">>カメラに遷移");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("title", MyApplication.getResourceString(R.string.withdrawal_already));
                            args.putString("message", MyApplication.getResourceString(R.string.withdrawal_account));
                            args.putBoolean("cancel", false);
                            simpleDialogFragment.setArguments(args);
                            simpleDialogFragment.setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ((MainActivity)activity).updateFragment(R.id.tab_camera, true);

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // キャッシュ削除
                                                UserSetting.removeCacheImages();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            simpleDialogFragment.show(getParentFragmentManager(), null);
                        }
                    });


                }
            };
        }

    }

    /**
     * Passes a dropped connection on to the request's simple callback, if one was set. Anything
     * the callback throws is printed, not propagated.
     */
    @Override
    public void onConnectDropped(ConnectClient client) {
        
        IConnectSimpleResponse callback = client.getRequestParam().param_simple_callback;
        if (callback != null) {
            try {
                callback.onConnectDropped(client);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final, so subclasses react to replies through the per-type hooks rather than by replacing
     * this dispatch.
     */
    @Override
    public final void onConnect(ConnectClient client) throws Exception {

        // Quitのチェック
        try {
            // Parses every reply as a BaseResponse only to test the quit flag. A parse failure is
            // swallowed and normal dispatch goes on. A quit reply skips the type switch entirely.
            BaseResponse response = client.getResponseWithJsonic(BaseResponse.class);
            if (response.isQuit()) {
                _quit_count++;
                responseQuit(client, response); 
                return;
            }
        } catch (Exception e) {
        }

        // SET and UNSET notification replies share one hook. The API4_ICONITID hook is spelled
        // responseIconitIdImple. Any type without a case, such as NOTIFICATION_STATUS_REQUEST, is
        // ignored.
        switch (client.getType()) {
            case API4_TOS:
                responseTOSImpl(client);
                break;
            case API4_UPGRADE:
                responseUpgradeImpl(client);
                break;
            case API4_ICON_INQUIRE:
                responseIconInquireImpl(client);
                break;
            case API4_ICON_ADD:
                responseIconAddImpl(client);
                break;
            case API4_PROFILE_EXCHANGE:
                responseProfileExchangeImpl(client);
                break;
            case API4_URL_INFO:
                responseURLInfoImpl(client);
                break;
            case API4_WEBUI_TOKEN:
                responseWebUITokenImpl(client);
                break;
            case API4_UPLOAD:
                responseFileUploadImpl(client);
                break;
            case API4_SET_NOTIFICATION:
            case API4_UNSET_NOTIFICATION:
                responseNotificationImpl(client);
                break;
            case API4_BOARD:
                responseBoardImpl(client);
                break;
            case API4_BOARD_POST:
                responseBoardPostImpl(client);
                break;
            case API4_BOARD_REPORT:
                responseBoardReportImpl(client);
                break;
            case API4_ICONITID:
                responseIconitIdImple(client);
                break;
            default:
                break;
        }
    }


    /**
     * Receives the finished client and the error, which is null on success. On a MainActivity the
     * new-mark indicator is refreshed first, and any failure there is ignored.
     */
    @Override
    public void onPostExecuteImpl(final ConnectClient client, Throwable e) throws Exception {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).setupNewMark();
            }
        } catch (Exception e2) {
        }
        // The simple callback runs before the error handling and the dialog close below, and it
        // runs for both success and failure. Its exceptions are printed so the rest still runs.
        IConnectSimpleResponse callback = client.getRequestParam().param_simple_callback;
        if (callback != null) {
            try {
                callback.onPostExecuteImpl(client, e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        // Error handling only. The NOTIFICATION_STATUS_REQUEST case sends the error to its hook,
        // and every other type falls through to the network-error check.
        if (e != null) {
            switch (client.getType()) {
                case NOTIFICATION_STATUS_REQUEST:
                    responseNotificationStatusConnectError(client, e);
                    break;
                default:
                    break;
            }
            // A toast is shown only for NetworkNotFoundException or SocketException, and never for
            // API4_URL_INFO. Other errors show nothing here.
            if (e instanceof NetworkNotFoundException || e instanceof SocketException) {
                // 圏外・通信エラー時は URL_INFO 以外でトースト表示
                if (!client.getType().equals(ConnectType.API4_URL_INFO)) {
                    // The activity is captured on the current thread; it is null if the fragment
                    // has already detached, and then no toast is shown.
                    final Activity activity = getActivity();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            } else if (e instanceof ServerForceMessageException) {
                // 強制メッセージがサーバからきているので何もしない
            }
        }

        // Closes the progress dialog only when the controller reports zero connections and the
        // request did not set param_auto_notclose_progress. For example, while two requests run,
        // the first to finish leaves the dialog open. A requestWebUpgrade call never closes it
        // here.
        if (getConnectController().getConnectCount() == 0 && !client.getRequestParam().param_auto_notclose_progress)
            closeDialog.run();
    }

}
