package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import java.util.Date;
import java.util.Locale;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.ad.RewardAdEventListener;
import jp.teldera.app_barcodereader.ad.RewardAdProduct;
import jp.teldera.app_barcodereader.ad.RewardAdProxy;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.IconAddResponse;
import jp.teldera.app_barcodereader.model.json.response.MonotalkGoodsResponse;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.LocalParserItem;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

    private static class Parameter {
        private boolean exist_param;
        public boolean isActivity;
        public boolean needIconRequest;
        public String prev;
        public String from;
        public boolean fromHistory;
        public boolean fromPlainIcon;
        public boolean fromBoard;
        public boolean fromTopics;

        public Parameter(Bundle bundle) {
            if (bundle != null) {
                exist_param = true;
                needIconRequest = bundle.getBoolean("needIconRequest", false);

                prev = bundle.getString("prev");
                isActivity = bundle.getBoolean("isActivity", false);
                from = bundle.getString("from");

                // prev selects at most one from-flag. Unknown or missing values leave all flags
                // false.
                if (prev != null) {
                    if (prev.equals("History")) {
                        fromHistory = true;
                    }
                    if (prev.equals("PlainIcon")) {
                        fromPlainIcon = true;
                    }
                    if (prev.equals("Board")) {
                        fromBoard = true;
                    }

                    if (prev.equals("Topics")) {
                        fromTopics = true;
                    }
                }
            }
        }

        /**
         * False only when the fragment was created with no arguments. Then every field keeps its
         * default.
         */
        public boolean hasParam() {
            return exist_param;
        }
    }

    private enum LayoutType {
        JAN, QR, NW7, GS1, BASIC
    }

    private LayoutType layoutType = LayoutType.BASIC;

    private ViewGroup baseLayout;

    private Parameter param;

    private BaseIconV4 icon;
    private String fileId;
    private LocalParserItem lp;
    private MonotalkGoodsResponse goods;

    private ViewGroup scanMissionArea;
    private Button wupBtn;
    private RewardAdProduct wupAdProduct;
    private PointActionResponse wupActionResponse;
    private boolean isWupActioned; // スキャンミッションが実行済みか、actionを二重に実行させないようにするフラグ
    private boolean isWupVideoEnded; // 動画広告が終了済みか。この値がtrueにならないうちは、ミッション実行のコールバックを受け付けて
                                     // も、みのがすように設計。
    @Override
    public void onPreServerMessage() {
    }

    private class AllergenCheckCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // After the allergen screen returns, whatever the result code, the goods info is
            // fetched again from the raw scan data.
            getItemMonotalk(icon.getSource().getRawData());
        }
    }
    @Override
    public void responseIconAddImpl(final ConnectClient connect) throws Exception {
        super.responseIconAddImpl(connect);
        try {
            // The parsing below runs inside the try. A malformed response is only logged, and
            // nothing is navigated.
            LogUtil.s(connect.getResponse());
            final CommonResponse cr = connect.getResponseWithJsonic(IconAddResponse.class).icon;

            if (cr != null) {
                Runnable r = new Runnable() {
                    public void run() {
                        BaseIconV4 resultIcon = new BaseIconV4();
                        // On "OK" a new icon is built from the server reply, but it keeps the
                        // local source, type and op time. On any other result the original icon is
                        // stored and used unchanged.
                        if (cr.result.equals("OK")) {
                            LogUtil.s(cr.webUI.page);
                            resultIcon.copy(cr);
                            resultIcon.setSource(icon.getSource());
                            resultIcon.setType(icon.getType());
                            resultIcon.setOpTime(icon.getOpTime());
                        }
                        else {
                            resultIcon = icon;
                        }

                        if (cr.history) {
                            addHistory(resultIcon, getServerDate(connect));
                        }

                        // If there is a web UI, this opens a WebView that is not added to the back
                        // stack. Without one, the screen closes through a posted back press. The
                        // activity is checked because the fragment may be detached by then.
                        if (cr.webUI != null) {
                            WebUIConnector.WebUIRequest request = WebUIConnector.createParamRequestByWebUI(cr.webUI);
                            LogUtil.s("post: " + request.post);

                            Bundle bundle = new Bundle();
                            bundle.putString("url", request.url);
                            bundle.putString("post", request.post);
                            bundle.putBoolean("fromTab", true);
                            WebViewFragment fragment = new WebViewFragment();
                            fragment.setArguments(bundle);
                            replaceFragmentNotPopback(fragment, bundle);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = getActivity();
                                    if(activity != null){
                                        activity.onBackPressed();
                                    }
                                }
                            });
                        }
                    }
                };

                // The toast is posted before r.run. The history and navigation work in r runs on
                // the calling thread, not the handler.
                if (cr.message != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), cr.message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                r.run();
            }
        } catch (Exception e) {
            LogUtil.out(e.toString());
        }
    }

    protected void postIconAddRequest() {
        // Icons reached from Board or Topics get a fresh GMT op time before they are sent.
        if (param.fromBoard || param.fromTopics) {
            icon.setOpTime(TimeUtil.getGMT());
        }

        // For JAN codes, a goods name from the server overrides the icon title.
        if (layoutType == LayoutType.JAN && goods != null) {
            icons[0].setTitle(goods.goods_name);
        }

        WebUIConnector.WebUIRequest request = WebUIConnector.createIconAddRequest(icons[0]);
        Bundle bundle = new Bundle();
        bundle.putString("url", request.url);
        bundle.putString("post", request.post);
        LogUtil.s(request.post);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "test", true, bundle);
    }

    @Override
    public void responseFileUploadImpl(final ConnectClient connect) throws Exception {
        // The upload reply is trimmed, and "ERROR" leaves the icon image unset. The add request is
        // posted either way.
        fileId = connect.getResponse().trim();
        if (fileId != null && !fileId.equals("ERROR")) {
            icons[0].setIconImage(fileId);
        }
        postIconAddRequest();
    }

    /**
     * Iconit Id受信時の動作
     * @param connect 受信したAPIのコネクトオブジェクト
     */
    @Override
    public void responseIconitIdImple(final ConnectClient connect) {
        BaseResponse response = connect.getResponseWithJsonic(BaseResponse.class);
        if (response == null) {
            return;
        }
        // Only a non-empty id is stored. If saving fails, the id is kept in memory only.
        if (response.client != null && response.client.iconitId != null && response.client.iconitId.length() > 0) {
            User.getInstance().setIconitId(response.client.iconitId);
            try {
                User.getInstance().saveIconitId();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 動画広告の読み込み
     * @return 読み込みの可否
     */
    private boolean loadWupRewardAd() {
        try {
            RewardAdEventListener listener = new RewardAdEventListener() {
                // 広告情報の受信に成功した時。ロード完了時
                public void onReceiveAd() {
                    LogUtil.s("RewardAdListener#onReceiveAd");
                    changeWupStatus(WupMissionActivity.WUP_STATUS.RECIEVED);
                }
                // 広告のロードに失敗した時
                public void onFailedToReceiveAd(int arg0, int arg1) {
                    LogUtil.s("RewardAdListener#onFailedToReceiveAd");
                    changeWupStatus(WupMissionActivity.WUP_STATUS.RECIEVE_ERROR);
                    String msg = MyApplication.getResourceString(R.string.failed_loadad) + String.format(Locale.getDefault(), "(%d,%d)", arg0, arg1);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // 動画の再生が終わった時
                public void onVideoEnd() {
                    LogUtil.s("RewardAdListener#onVideoEnd");
                    // Setting the flag and reading wupActionResponse both happen on the handler
                    // thread. So a parked result is either shown here or shown directly by the
                    // action callback once the flag is set. showWupEndDialog returns early while
                    // the result is still null.
                    handler.post(() -> {
                        isWupVideoEnded = true;
                        showWupEndDialog(wupActionResponse); // 終了時のダイアログ表示。
                    });
                }
                // 動画広告を表示しようとしたが、表示が出来なかった時
                public void onFailedToShowAd(int arg0, int arg1) {
                    LogUtil.s("RewardAdListener#onFailedToShowAd");
                    changeWupStatus(WupMissionActivity.WUP_STATUS.SHOW_ERROR);
                    String title = MyApplication.getResourceString(R.string.error);
                    String message = MyApplication.getResourceString(R.string.failed_showad) + String.format(Locale.getDefault(), "(%d,%d)", arg0, arg1);
                    showDialog(title, message, null);
                }
                // 動画広告を最後まで見終わった時。その動画広告の報酬を得てしかるべきタイミング。
                public void onRewarded() {
                    LogUtil.s("RewardAdListener#onRewarded");
                    // A null handler means the fragment has already moved on. The reward is
                    // dropped and isWupActioned stays false.
                    if (handler == null) { // 何らかの理由で遷移している場合
                        return;
                    }
                    // The lock and flag make the point action run at most once per fragment, even
                    // if the ad SDK reports the reward more than once.
                    synchronized (IconDetailNewDecodeResultFragment.this) {
                        if (isWupActioned) {
                            return;
                        }
                        isWupActioned = true;
                        PointActionTask task = new PointActionTask(handler, new PointActionTask.Listener() {
                            @Override
                            public void onPostExecute(PointActionResponse response) {
                                try {
                                    // errcode 201 clears the agree flag, whatever the result
                                    // string is. The dialog is still shown afterwards.
                                    if (response.errcode == 201) {
                                        PointMissionManager.setAgreeFlag(false);
                                    }
                                    // The reward callback and the video-end callback can arrive in
                                    // either order. Whichever arrives second shows the dialog. If
                                    // the video is still playing, the result is parked in
                                    // wupActionResponse for onVideoEnd to show.
                                    if (isWupVideoEnded) {
                                        showWupEndDialog(response);
                                    } else {
                                        wupActionResponse = response;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError() {
                                // A failed request is reported as "NG" unless the action can be
                                // queued as holding data. In that case it is saved and reported as
                                // "HOLDING", which shows the pointmission_error_action dialog
                                // instead of fatal_error.
                                PointActionResponse response = new PointActionResponse();
                                response.result = "NG";
                                try {
                                    if (PointMissionManager.getInstance().addHoldingData(16L)) {
                                        PointMissionManager.getInstance().save();
                                        response.result = "HOLDING";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isWupVideoEnded) {
                                    showWupEndDialog(response);
                                } else {
                                    wupActionResponse = response;
                                }
                            }
                        });
                        // The action id 16 must match the one used by the mission check, the
                        // holding data and the dialog in this class.
                        task.execute(getContext(), 16L);
                    }
                }
            };
            // The listener is bound before the ad is created, so load callbacks may fire as soon
            // as create returns. Returning true only means creation did not throw.
            wupAdProduct = RewardAdProxy.adCreator_wup_scan().create(getActivity(), listener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 動画広告表示
     * @return 表示の可否
     */
    private boolean showWupRewardAd() {
        if (wupAdProduct != null) {
            try {
                // show is only tried once the ad reports loaded. Any other outcome, including an
                // exception, sets SHOW_ERROR and returns false.
                if (wupAdProduct.isLoaded() && wupAdProduct.show(handler, getActivity())) {
                    changeWupStatus(WupMissionActivity.WUP_STATUS.SHOW);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        changeWupStatus(WupMissionActivity.WUP_STATUS.SHOW_ERROR);
        return false;
    }

    /**
     * 終了ダイアログの表示
     * @param response アクション実行の結果
     */
    private void showWupEndDialog(PointActionResponse response) {
        if (response == null) {
            return;
        }
        try {
            if ("OK".equals(response.result)) {
                PointActionDialogFragment pfragment = new PointActionDialogFragment();
                pfragment.setActionAndPoints(16L, response.points);
                DialogUtil.showDialogFragment((FragmentActivity)getActivity(), pfragment);
            } else if ("HOLDING".equals(response.result)) {
                showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
            } else {
                showDialog(R.string.solvvypoint, R.string.fatal_error, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 動画広告用エリアの表示。
     * @param points 報酬ポイント
     */
    private void showScanMissionArea(int points) {
        ViewGroup v = scanMissionArea;
        try {
            if (v != null) {
                // A reward of zero or less hides the whole area and skips the mission request.
                // This means the pointaction_msg0 text below is never chosen.
                if (points <= 0) {
                    v.setVisibility(View.GONE);
                    return;
                }
                v.setVisibility(View.VISIBLE);
                TextView tvCaption = baseLayout.findViewById( R.id.scanmission_caption);
                if (tvCaption != null) tvCaption.setText(getString(R.string.pointaction_caption, getString(R.string.scanmission_name)));
                TextView tvMessage = baseLayout.findViewById( R.id.scanmission_message);
                if (tvMessage != null) tvMessage.setText( points > 0 ?
                        getString(R.string.pointaction_msg, points) :
                        getString(R.string.pointaction_msg0) );
                if (wupBtn != null) {
                    // スキャンミッションはボタンを押すと実行される
                    wupBtn.setEnabled(false);
                    wupBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The button disables itself at once so a second tap cannot call
                                // show again before the SHOW status is posted.
                                v.setEnabled(false);
                                if (!showWupRewardAd()) {
                                    showDialog(R.string.error, R.string.fatal_error, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The button stays disabled until the ad reports RECIEVED. First the mission
                    // status is checked: a null response, a failed non-display setup, or reaching
                    // response.max actions today all end in PREPARE_ERROR before any ad is
                    // created.
                    PointMissionTask task = new PointMissionTask(handler, new PointMissionTask.Listener() {
                        @Override
                        public void onPostExecute(PointStatusResponse response) {
                            if (response == null) {
                                onError();
                                return;
                            }
                            if (!PointMissionManager.getInstance().setNondispMission(response)) {
                                onError(); // 非表示モードにはならない
                                return;
                            }
                            // Example: with response.max of 3 and three actions with id 16 already
                            // counted for today, the ad is not loaded.
                            if (PointMissionManager.getInstance().countMissionAction(new Date(), 16L) >= response.max) {
                                onError(); // 本日ミッション消化済み
                                return;
                            }
                            // If the ad SDK is not ready, it is initialized first and loading
                            // continues in its callback. Both paths lead to PREPARED or
                            // PREPARE_ERROR in the same way.
                            if (MyApplication.getMyApplication().canLevelPlayRequestAds()) {
                                if (loadWupRewardAd()) {
                                    changeWupStatus(WupMissionActivity.WUP_STATUS.PREPARED);
                                } else {
                                    onError(); // 広告が作れなくてダメ
                                }
                            } else {
                                MyApplication.getMyApplication().levelPlayInitialize(() -> {
                                    if (loadWupRewardAd()) {
                                        changeWupStatus(WupMissionActivity.WUP_STATUS.PREPARED);
                                    } else {
                                        onError(); // 広告が作れなくてダメ
                                    }
                                });
                            }
                        }
                        @Override
                        public void onError() {
                            changeWupStatus(WupMissionActivity.WUP_STATUS.PREPARE_ERROR);
                        }
                    });
                    task.execute(getContext(), 16L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 広告の状態変化に応じてボタンの有効無効や表示切換
     * @param wupStatus 現在の広告の状態
     */
    private void changeWupStatus(WupMissionActivity.WUP_STATUS wupStatus) {
        // Every button update is posted to the handler, because ad and task callbacks may come
        // from other threads. With a null handler, the status change is dropped.
        if (wupStatus != null) {
            if (handler != null) {
                handler.post( () -> {
                    try {
                        switch (wupStatus) {
                            case PREPARED: {
                                wupBtn.setEnabled(false);
                                wupBtn.setText(R.string.loading);
                                break;
                            }
                            case RECIEVED: {
                                wupBtn.setEnabled(true);
                                wupBtn.setText(R.string.pointaction_wup1);
                                break;
                            }
                            // 動画広告をタップした時
                            case SHOW: {
                                wupBtn.setEnabled(false);
                                wupBtn.setText(R.string.pointaction_wup1); // ボタン文言は同じ
                                break;
                            }
                            // 以下全部エラーが出た時
                            case PREPARE_ERROR:
                            case RECIEVE_ERROR:
                            case SHOW_ERROR: {
                                wupBtn.setEnabled(false);
                                wupBtn.setText(R.string.error);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * ダイアログの表示
     * @param titleId タイトルのリソースID
     * @param messageId 内容のリソースID
     * @param listener 押下時のリスナ
     */
    protected void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(titleId), MyApplication.getResourceString(messageId), listener);
    }
    protected void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment d = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancel", false);
        bundle.putString("title", title);
        bundle.putString("message", message);
        d.setArguments(bundle);
        d.setListener(listener);
        DialogUtil.showDialogFragment((FragmentActivity)getActivity(), d);
    }

    public class MyLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                int action = event.getAction();
                // Only down and up events are hit-tested. Other events, such as move, go straight
                // to the default handling.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    // Touch coordinates are turned into a text offset by removing padding and
                    // adding scroll. The span is then looked up at that single offset.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                String url = Uri.parse(((URLSpan) link[0]).getURL()).toString();
                                // Only a mailto link whose address equals the parsed icon title is
                                // turned into a Mail action. It carries the joined addresses,
                                // subject and body, and empty parts are left out.
                                if (url.equals("mailto:" + lp.getIconTitle())) {
                                    // メール送信
                                    Action item = new Action();
                                    Params params = new Params();
                                    item.setType("Mail");
                                    String data = lp.getConcatMailToAddress();
                                    if (data != null && data.length() > 0) {
                                        params.setAddress(data);
                                    }
                                    data = lp.getSubject();
                                    if (data != null && data.length() > 0) {
                                        params.setSubject(data);
                                    }
                                    data = lp.getBody();
                                    if (data != null && data.length() > 0) {
                                        params.setBody(data);
                                    }

                                    item.setParams(params);

                                    LogicUtil.takeAction((BaseFragmentActivity) getActivity(), item, null);
                                } else {
                                    return super.onTouchEvent(widget, buffer, event);
                                }
                            } else {
                                // Non-URL clickable spans are run directly on release. URL spans
                                // other than the mail one fall back to the default handling.
                                link[0].onClick(widget);
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // On press, the link is selected so it shows as touched. Touching
                            // outside any link clears the selection.
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        }
                        return true;
                    } else {
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                return super.onTouchEvent(widget, buffer, event);
            }
        }
    }

    public class BookMarkItem {
        public String title;
        public String url;
    }

    private class VcardInfo {
        String caption;
        String data;
    }

    public class AddressBookItem {
        private String name;
        private String sound;
        private String address;
        private String[] mail;
        private String[] tel;
        private String text;
        private String url;
    }
}
