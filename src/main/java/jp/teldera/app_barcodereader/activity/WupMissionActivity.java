/*
 * Runs a rewarded-video flow that ends in a point action for action 16L. prepareWup checks the
 * mission status and the action count, then loads an ad, initializing LevelPlay first if needed.
 * showPointActionDialog shows a start dialog whose button plays that ad. The ad listener sends the
 * point action on reward. onRewarded and onVideoEnd can arrive in either order, so wupStatus and
 * wupActionResponse let whichever finishes last show the single end dialog. changeWupStatus
 * forwards each status to the start dialog on the handler's thread.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.RewardAdEventListener;
import jp.teldera.app_barcodereader.ad.RewardAdProduct;
import jp.teldera.app_barcodereader.ad.RewardAdProxy;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * 報酬型広告の動画視聴（WUP）→ポイントアクション、という流れの処理を共通化した基底クラス。
 */
public abstract class WupMissionActivity extends BaseFragmentActivity {

    /**
     * Created in onCreate, so it is null before then; callbacks check for null before posting to
     * it.
     */
    protected Handler handler;
    /**
     * FINISHED means the end dialog has been shown, and showWupEndDialog refuses to show another.
     */
    public enum WUP_STATUS{
        PREPARED, RECIEVED, SHOW, ENDED, FINISHED, PREPARE_ERROR, RECIEVE_ERROR, SHOW_ERROR
    }
    /**
     * Created by loadWupRewardAd for the given actionId and destroyed in onDestroy.
     */
    private RewardAdProduct wupAdProduct;
    /**
     * Null after a reset or after destroy, and showWupEndDialog ignores calls while it is null.
     */
    private WUP_STATUS wupStatus;
    /**
     * Holds the point action result when it arrives before the video ends, until onVideoEnd picks
     * it up.
     */
    private PointActionResponse wupActionResponse;
    /**
     * The start dialog, which receives status updates; it is cleared once the ad is shown.
     */
    private PointActionDialogFragment orgEndDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the Looper of the thread running onCreate, so posted
        // work runs on the main thread.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the status makes any late showWupEndDialog call return without showing a
        // dialog.
        wupStatus = null;
        wupActionResponse = null;
        if(wupAdProduct != null){
            try {
                // Any exception from destroy is only logged, and in that case the field is left
                // set.
                wupAdProduct.destroy();
                wupAdProduct = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * wup実行に備えて準備する（wup関連）
     * @param actionId
     */
    public void prepareWup(final int actionId){
        // Every failure path ends in PREPARE_ERROR through onError: a null status, a rejected
        // setNondispMission, the count limit, or no matching ad creator.
        PointMissionTask pmt = new PointMissionTask(handler, new PointMissionTask.Listener() {
            @Override
            public void onPostExecute(PointStatusResponse psr) {
                if(psr == null){onError();return;}
                if(!PointMissionManager.getInstance().setNondispMission(psr)){
                    onError();
                    return;
                }
                // With psr.max of 3 and a count of 3, the limit is reached, so no ad is loaded.
                long count = PointMissionManager.getInstance().countMissionAction(new Date(), 16L);
                if(count >= psr.max){
                    // 回数制限に達したので、広告の読み込みも行わない
                    onError();
                    return;
                }

                // Both branches set PREPARED once loadWupRewardAd has created the ad object;
                // actual receipt is reported later as RECIEVED by onReceiveAd.
                if(MyApplication.getMyApplication().canLevelPlayRequestAds()) {
                    if (loadWupRewardAd(actionId)) {
                        changeWupStatus(WUP_STATUS.PREPARED);
                    } else {
                        onError();
                    }
                } else {
                    MyApplication.getMyApplication().levelPlayInitialize(() -> {
                        if (loadWupRewardAd(actionId)) {
                            changeWupStatus(WUP_STATUS.PREPARED);
                        } else {
                            onError();
                        }
                    });
                }
            }

            @Override
            public void onError() {
                changeWupStatus(WUP_STATUS.PREPARE_ERROR);
            }
        });
        pmt.execute(getApplicationContext(), 16L);
    }

    /**
     * wupのための報酬型広告を表示
     * @return true:成功
     */
    private boolean showWupRewardAd(){
        // Showing succeeds only if the ad exists, reports isLoaded, and show returns true; every
        // other path, including an exception, sets SHOW_ERROR and returns false.
        if( wupAdProduct != null ){
            try {
                if(wupAdProduct.isLoaded()) {
                    if(wupAdProduct.show(handler, this)) {
                        changeWupStatus(WUP_STATUS.SHOW);
                        return true;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        changeWupStatus(WUP_STATUS.SHOW_ERROR);
        return false;
    }

    /**
     * wupのアクションに対応する報酬付き広告のインスタンスを作成。
     */
    private boolean loadWupRewardAd(int actionId){
        // The reset stops a response or an ENDED status left from an earlier run from triggering
        // the end dialog too early.
        wupStatus = null;
        wupActionResponse = null;

        try {
            RewardAdEventListener listener = new RewardAdEventListener() {
                @Override
                public void onReceiveAd() {
                    LogUtil.s("RewardAdListener#onReceiveAd");
                    changeWupStatus(WUP_STATUS.RECIEVED);
                }

                @Override
                public void onFailedToReceiveAd(int errorCode, int sourceErrorCode) {
                    LogUtil.s("RewardAdListener#onFailedToReceiveAd");
                    changeWupStatus(WUP_STATUS.RECIEVE_ERROR);
                    // 【LevelPlay】 エラーが発生した場合は、失敗トースト
                    String toastErrorMsg = MyApplication.getResourceString(R.string.failed_loadad)
                            + String.format(Locale.getDefault(), "(%d,%d)", errorCode, sourceErrorCode);
                    Toast.makeText(getApplicationContext(), toastErrorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVideoEnd() {
                    LogUtil.s("RewardAdListener#onVideoEnd");
                    // The status is assigned directly rather than through changeWupStatus, so no
                    // status is forwarded to the start dialog.
                    wupStatus = WUP_STATUS.ENDED;
                    // If the point action result is already stored, the end dialog is shown now;
                    // otherwise the action's callback will see ENDED and show it.
                    if(handler != null && wupActionResponse != null){
                        handler.post(() -> showWupEndDialog(wupActionResponse));
                    }
                }

                @Override
                public void onFailedToShowAd(int errorCode, int sourceErrorCode) {
                    LogUtil.s("RewardAdListener#onFailedToShowAd");
                    changeWupStatus(WUP_STATUS.SHOW_ERROR);
                    // 【LevelPlay】 エラーが発生した場合は、エラーダイアログ
                    String errorMsg = MyApplication.getResourceString(R.string.error);
                    String message = MyApplication.getResourceString(R.string.failed_showad)
                            + String.format(Locale.getDefault(), "(%d,%d)", errorCode, sourceErrorCode);
                    showDialog(errorMsg, message, null);
                }

                @Override
                public void onRewarded() {
                    LogUtil.s("RewardAdListener#onRewarded");
                    // ポイントアクションを送信し、動画終了済みなら結果ダイアログを出す。未終了なら結果を保持しておく。
                    if( handler == null ){
                        return;
                    }
                    // The lock covers only creating and starting the task; its callbacks run
                    // later, outside it.
                    synchronized (WupMissionActivity.this) {
                        PointActionTask pat = new PointActionTask(handler, new PointActionTask.Listener() {
                            @Override
                            public void onPostExecute(PointActionResponse pointActionResponse) {
                                try {
                                    // An errcode of 201 clears the agree flag, and the response is
                                    // then routed like any other. A null response throws on this
                                    // read and is only logged, so no end dialog follows.
                                    if (pointActionResponse.errcode == 201) {
                                        // 規約に同意していない場合は、それを記録する。
                                        PointMissionManager.setAgreeFlag(false);
                                    }
                                    // If the video has ended, the dialog is shown at once; if not,
                                    // the response is stored for onVideoEnd.
                                    if ( wupStatus == WUP_STATUS.ENDED ) {
                                        showWupEndDialog(pointActionResponse);
                                    } else {
                                        wupActionResponse = pointActionResponse;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError() {
                                // On failure a local response is built. It is "NG" by default and
                                // becomes "HOLDING" only if addHoldingData(16L) accepts the data
                                // and the save does not throw.
                                PointActionResponse resp = new PointActionResponse();
                                resp.result = "NG";
                                try {
                                    if (PointMissionManager.getInstance().addHoldingData(16L)) {
                                        PointMissionManager.getInstance().save();
                                        resp.result = "HOLDING";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The same ordering rule applies as in onPostExecute.
                                if ( wupStatus == WUP_STATUS.ENDED ) {
                                    showWupEndDialog( resp );
                                } else {
                                    wupActionResponse = resp;
                                }
                            }
                        });
                        pat.execute(getApplicationContext(), 16L);
                    }
                }
            };

            // actionId picks the creator, for example 3 selects adCreator_wup_enquete. Any other
            // id returns false, which prepareWup reports as PREPARE_ERROR.
            if(actionId == 2 ){
                wupAdProduct = RewardAdProxy.adCreator_wup_otoku().create(this, listener);
                return true;
            } else if(actionId == 3 ){
                wupAdProduct = RewardAdProxy.adCreator_wup_enquete().create(this, listener);
                return true;
            } else if(actionId == 8 ){
                wupAdProduct = RewardAdProxy.adCreator_wup_videoreward01().create(this, listener);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 動画がWUP完了になり、pointAction完了も完了し、WUP演出の最終画面を出す。
     * ここの引数のPointActionResponseは、onRewardedの中で取得できたレスポンスの結果を指す。
     * @param pointActionResponse
     */
    private void showWupEndDialog(final PointActionResponse pointActionResponse){
        // These guards keep the dialog to one per run, even when both onVideoEnd and the point
        // action callback reach this method.
        if(pointActionResponse == null || wupStatus == null || wupStatus == WUP_STATUS.FINISHED){
            return;
        }

        try {
            // "OK" shows the points dialog, "HOLDING" shows pointmission_error_action, and
            // anything else, such as "NG", shows fatal_error.
            if("OK".equals(pointActionResponse.result)) {
                PointActionDialogFragment dialog = new PointActionDialogFragment();
                dialog.setActionAndPoints(16L, pointActionResponse.points);
                DialogUtil.showDialogFragment(this, dialog);
            }
            else if("HOLDING".equals(pointActionResponse.result)){
                int titleId = R.string.solvvypoint;
                int messageId = R.string.pointmission_error_action;
                showDialog(titleId, messageId, null);
            }else{
                int titleId = R.string.solvvypoint;
                int messageId = R.string.fatal_error;
                showDialog(titleId, messageId, null);
            }
            // FINISHED is set only after a dialog was shown without an exception.
            wupStatus = WUP_STATUS.FINISHED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WUP実行演出のスタート画面を出す。
     * @param actionId
     */
    public void showPointActionDialog(final int actionId, final int points){
        // Each call replaces the stored start dialog. It is passed the current wupStatus so it
        // reflects how far preparation has got.
        orgEndDialog = new PointActionDialogFragment();
        orgEndDialog.setActionAndPoints(actionId, points);
        orgEndDialog.setWupStatus(wupStatus);
        orgEndDialog.setListener(() -> {
            try {
                // 広告を表示
                if (showWupRewardAd()) {
                    // The dialog is dismissed only when the ad is shown; if showing fails it stays
                    // open and an error dialog appears on top.
                    if(null != orgEndDialog){
                        orgEndDialog.dismiss();
                        orgEndDialog = null;
                    }
                } else {
                    int titleId = R.string.error;
                    int msgId = R.string.fatal_error;
                    showDialog(titleId, msgId, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        DialogUtil.showDialogFragment(WupMissionActivity.this, orgEndDialog);
    }

    /**
     * wupのステータス変化。（エラーor動画開始or動画完了などに対応。）
     */
    private void changeWupStatus(WUP_STATUS status){
        // The status is stored at once, but the dialog update is posted so it runs on the
        // handler's thread even when called from ad callbacks. orgEndDialog is read when the post
        // runs, so nothing is updated once it has been cleared.
        wupStatus = status;
        if( handler != null ){
            handler.post(()->{
                try {
                    if(null != orgEndDialog){
                        orgEndDialog.onChangeWupStatus(status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Resolves both resource ids to strings and delegates to the String overload.
     */
    protected void showDialog(int titleResId, int messageResId, DialogInterface.OnClickListener cancelOption) {
        String title = MyApplication.getResourceString(titleResId);
        String message = MyApplication.getResourceString(messageResId);
        this.showDialog(title, message, cancelOption);
    }

    protected void showDialog(String title, String message, DialogInterface.OnClickListener cancelOption) {
        SimpleDialogFragment sdf = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog gets "cancel" set to false plus the title and message as arguments, and
        // cancelOption as its listener.
        bundle.putBoolean("cancel", false);
        bundle.putString("title", title);
        bundle.putString("message", message);
        sdf.setArguments(bundle);
        sdf.setListener(cancelOption);
        DialogUtil.showDialogFragment(this, sdf);
    }
}
