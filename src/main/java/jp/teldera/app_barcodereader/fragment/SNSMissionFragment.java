/*
 * Shows one social-follow point mission, chosen by the "type" argument and mapped to a mission id,
 * and sets up its follow button from that mission's points and today's action count in
 * PointMissionManager. Tapping follow opens the mission's profile URL through mGoLauncher. When
 * that activity returns, GoCallback sends one point action through PointActionTask and then
 * updates and saves the mission status, or stores the action as holding data on error. missionId
 * is set in onCreateView and read later by the click listener, loadAdDelay and GoCallback, so all
 * of them depend on onCreateView having run first. An ad is created after the view is built and is
 * resumed, paused and destroyed with the fragment.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.text.NumberFormat;
import java.util.Date;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

// SNSミッション画面
public class SNSMissionFragment extends BaseFragment
{
    /**
     * Profile URLs opened by the follow button; its click handler picks one by missionId.
     */
    private static final String ICONIT_X = "https://x.com/example_support";
    private static final String ICONIT_INSTAGRAM = "https://www.instagram.com/example_support";
    private static final String WELLFY_X = "https://x.com/example_news";
    private static final String WELLFY_INSTAGRAM = "https://www.instagram.com/example_news";

	private ViewGroup baseLayout;
	private ImageView iconImage;
    private TextView captionText;
    private TextView descriptionText;
    private TextView pointsText;
    private Button followBtn;
    private Button pointBtn;
    private Button detailBtn;
    /**
     * Mission id set in onCreateView from the "type" argument: 10, 13 or 14 for the three known
     * types, otherwise 6. It selects the mission data, the URL and the ad creator.
     */
    private int missionId;

    // 広告プロダクト
    private AdProduct ad_product;
    /**
     * Guards GoCallback so a point action is sent at most once per fragment instance; it is set
     * inside a synchronized block and never cleared in this class.
     */
    private boolean isActioned = false;
    /**
     * Registered in a field initializer so registration happens before the fragment reaches the
     * created state, as the Activity Result API requires. Every result, whatever its code, goes to
     * GoCallback.
     */
    private final ActivityResultLauncher<Intent> mGoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new GoCallback());

    public SNSMissionFragment() {
    }
	
	/**
     * onCreateView
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // メインアクティビティの設定
        Activity activity = getActivity();
        // Only a BaseFragmentActivity host gets its action bar adjusted; any other host is left as
        // is.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity mainActivity = (BaseFragmentActivity)activity;
            mainActivity.setActionBarIconClickable(true);
            mainActivity.setActionBarMenuVisible(View.GONE);
            mainActivity.setActionBarFunctionButtonVisible(View.GONE);
            mainActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            mainActivity.setActionbarHelpButtonVisible(View.GONE);
        }
        
		// UIセットアップ
        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_snsmission, container, false);
        iconImage = baseLayout.findViewById(R.id.image);
        captionText = baseLayout.findViewById(R.id.caption);
        descriptionText = baseLayout.findViewById(R.id.description);
        pointsText = baseLayout.findViewById(R.id.points_value);
        followBtn = baseLayout.findViewById(R.id.button);
        pointBtn = baseLayout.findViewById(R.id.pointBtn);
        detailBtn = baseLayout.findViewById(R.id.detailBtn);
        
        // A missing bundle, or a missing or unknown "type", falls through to the default branch,
        // mission 6.
        Bundle args = getArguments();
        String type = null;
        if (args != null) {
            type = args.getString("type");
        }
        if ("instagram".equals(type)) {
            this.missionId = 10;
            this.iconImage.setImageResource(R.mipmap.sns_iconitinstagram);
            this.captionText.setText(R.string.snsinstagram_name);
            this.descriptionText.setText(R.string.snsinstagram_description);
        } else if ("wellfyx".equals(type)) {
            this.missionId = 13;
            this.iconImage.setImageResource(R.mipmap.sns_wellfy);
            this.captionText.setText(R.string.wellfyx_name);
            this.descriptionText.setText(R.string.wellfyx_description);
        } else if ("wellfyinstagram".equals(type)) {
            this.missionId = 14;
            this.iconImage.setImageResource(R.mipmap.sns_wellfy);
            this.captionText.setText(R.string.wellfyinstagram_name);
            this.descriptionText.setText(R.string.wellfyinstagram_description);
        } else {
            this.missionId = 6;
            this.iconImage.setImageResource(R.mipmap.sns_iconitx);
            this.captionText.setText(R.string.snsx_name);
            this.descriptionText.setText(R.string.snsx_description);
        }

        PointMissionListItem mission = PointMissionManager.getInstance().getMissionInfo(missionId);
        // When the manager has no data for this id, the follow button is disabled and the points
        // text keeps whatever the layout inflated.
        if (mission == null) {
            followBtn.setEnabled(false);
        } else {
            // ポイント数を表示
            NumberFormat format = NumberFormat.getNumberInstance();
            pointsText.setText(format.format(mission.getPoints()));

            // Counts actions recorded for today. For example, with max 1 and one action already
            // done, count 1 >= 1, so the button is disabled and shows the done label.
            int count = PointMissionManager.getInstance().countMissionAction(new Date(), missionId);
            int max = mission.getMax();
            if (count >= max) {
                followBtn.setEnabled(false);
                followBtn.setText(R.string.pointmission_done);
            } else {
                followBtn.setEnabled(true);
                followBtn.setText(R.string.snsmission_follow);
            }
        }
        // ボタンイベント設定
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before launching keeps a second tap from opening the
                // profile twice. Nothing in this class turns it back on, so it stays off until the
                // view is rebuilt.
                view.setEnabled(false);

                // The initial value also covers any id not listed in the switch.
                String url = ICONIT_X;
                switch (missionId) {
                    case 6:
                        url = ICONIT_X;
                        break;
                    case 10:
                        url = ICONIT_INSTAGRAM;
                        break;
                    case 13:
                        url = WELLFY_X;
                        break;
                    case 14:
                        url = WELLFY_INSTAGRAM;
                        break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The result of this launch arrives in GoCallback, which sends the point action.
                mGoLauncher.launch(intent);
            }
        });
        // Uses the activity captured in onCreateView: returns RESULT_OK with "select" = 1 to the
        // caller and closes the screen, or does nothing if there was no activity.
        pointBtn.setOnClickListener(view -> {
            if (activity != null) {
                Intent data = new Intent();
                data.putExtra("select", 1);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
        detailBtn.setOnClickListener(view -> {
            showWebViewActivity(ConnectConfig.URL_SNSMISSION_DETAIL);
        });

        //　広告表示
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });
		return baseLayout;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity mainActivity = (BaseFragmentActivity)activity;
            mainActivity.setTitleBarVisible(View.VISIBLE);
            mainActivity.setActionBarCaption(MyApplication.getResourceString(R.string.snsmission_name));
        }

        // ad_product is null until loadAdDelay creates it, and again after onDestroyView. Ad
        // exceptions are printed and never stop the lifecycle call.
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
        
        if (ad_product != null) {
            try {
                ad_product.destroy();
                // Cleared only when destroy did not throw, so later lifecycle calls skip the
                // destroyed ad.
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		MyApplication.cleanupView(baseLayout);
	}

    /**
     * WEBビューアクティビティ表示
     */
    private void showWebViewActivity(String url) {
        // A null URL returns at once. Otherwise the URL becomes the data of the Params in an
        // Action of type "webview", which is passed as the "action" extra when WebViewActivity is
        // started through IconitStackIntent.
        if (url == null) return;
        // WebView表示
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

    /**
     * リソースIDでダイアログを表示する
     */
    private void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener)
    {
        // Resolves both resource ids to strings and delegates to the String overload.
        String title = MyApplication.getResourceString(titleId);
        String message = MyApplication.getResourceString(messageId);
        showDialog(title, message, listener);
    }

    /**
     * ダイアログを表示する
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener listener)
    {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        // Passes "cancel" as false together with the title and message; the listener, which may be
        // null, is attached to the dialog fragment before it is shown on the host activity.
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setListener(listener);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), fragment);
    }

    //　広告遅延ロード
    private void loadAdDelay() {
        try {
            // Picks the ad creator by the same mission id that chose the layout content; the
            // default branch covers mission 6. An exception from creating, placing or starting the
            // ad is only logged, and ad_product stays set if creation succeeded before a later
            // step failed.
            switch (missionId) {
                case 10:
                    // SNSインスタグラム広告ロード
                    ad_product = AdProxy.adCreator_snsinstagram().create(getActivity());
                    break;
                case 13:
                    // ウェルフィX広告ロード
                    ad_product = AdProxy.adCreator_wellfyx().create(getActivity());
                    break;
                case 14:
                    // ウェルフィインスタグラム広告ロード
                    ad_product = AdProxy.adCreator_wellfyinstagram().create(getActivity());
                    break;
                default:
                    // SNS広告ロード
                    ad_product = AdProxy.adCreator_sns().create(getActivity());
                    break;
            }
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

    /**
     * Receives the return from the profile activity and does not inspect its result code.
     */
    private class GoCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // handler is set in onCreateView, which runs before the follow button can launch
            // anything.
            if (handler != null) {
                // missionId is copied into a local so the task and its listener keep the id that
                // was in effect at launch.
                int actionId = missionId;
                Activity activity;
                // The check-and-set of isActioned under the fragment's lock lets only the first
                // result start a PointActionTask. A later result returns here, before setResult is
                // reached.
                synchronized (SNSMissionFragment.this) {
                    if (isActioned) return;
                    isActioned = true;
                    // ミッションアクション実行
                    new PointActionTask(handler, new PointActionTask.Listener() {
                        @Override
                        public void onPostExecute(PointActionResponse response) {
                            try {
                                // On "OK", the server's status, count and next values are stored
                                // and saved, then a dialog shows the points earned for this action
                                // id. The equals call also handles a null result string.
                                if ("OK".equals(response.result)) {
                                    // ミッションステータスの更新
                                    PointMissionManager.getInstance().updateMissionStatus(actionId, response.status, response.count, response.next);
                                    PointMissionManager.getInstance().save();
                                    // ダイアログ表示
                                    PointActionDialogFragment dialog = new PointActionDialogFragment();
                                    dialog.setActionAndPoints(actionId, response.points);
                                    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), dialog);
                                } else if (response.errcode == 201) {
                                    // アグリーフラグをクリアし、ダイアログを閉じたら画面を終了する
                                    PointMissionManager.setAgreeFlag(false);
                                    // Reached for a non-OK result with errcode 201. The dialog's
                                    // listener looks up the activity at click time and finishes it
                                    // only if the fragment is still attached.
                                    showDialog(R.string.solvvypoint, R.string.fatal_error, (dialogInterface, i) -> {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    });
                                } else if (response.errcode == 202) {
                                    // ミッションステータスをDONEにして保存
                                    PointMissionManager.getInstance().updateMissionStatus(actionId, "DONE", 0, null);
                                    // Errcode 202 has just marked the mission DONE with count 0
                                    // and no next value; saving keeps that state, and no dialog is
                                    // shown.
                                    PointMissionManager.getInstance().save();
                                } else {
                                    // Any other failure shows the generic fatal-error dialog with
                                    // no listener.
                                    showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                                }
                            } catch (Exception e) {
                                // Exceptions during result handling, a null response included, are
                                // printed and otherwise ignored.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                // エラー時はアクションを保有データとして保存しておく
                                if (PointMissionManager.getInstance().addHoldingData(actionId)) {
                                    // Only when addHoldingData returns true is the data saved and
                                    // the error dialog shown; on false both are skipped.
                                    PointMissionManager.getInstance().save();
                                    // ダイアログ表示
                                    showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(getContext(), actionId);
                }
                // Runs once, on the pass that started the task, without waiting for its outcome;
                // it sets RESULT_OK with no data.
                activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }
            }
        }
    }
}
