package jp.teldera.app_barcodereader.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.fragment.MonotalkJandbFragment;
import jp.teldera.app_barcodereader.util.DialogUtil;

/**
 * モノトーク JANデータベース登録画面
 * Hosts MonotalkJandbFragment (extras "url" and "jancode" are its arguments) and awards the Rakuten
 * mission when the user submits, the same way StamprallyMissionActivity does for its mission.
 */
public class MonotalkJandbActivity extends BaseFragmentActivity {
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String RAKUTEN_MISSION_ID = "YOUR_MONOTALK_JANDB_RAKUTEN_MISSION_ID";

    private MonotalkJandbFragment fragment;
    private Handler handler;
    private ProgressDialogFragment waitDialog;
    private DialogInterface.OnClickListener awardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RakutenRewardLifecycle.onCreate(this);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fragment == null || !fragment.goBack()) {
                    finish();
                }
            }
        });

        handler = new Handler();
        fragment = new MonotalkJandbFragment();
        replaceFragment(fragment, null, false, getIntent().getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        RakutenReward.getInstance().setListener(new RakutenListener());
        RakutenRewardLifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RakutenRewardLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RakutenRewardLifecycle.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RakutenRewardLifecycle.onDestroy();
        awardListener = null;
    }

    /**
     * Logs the Rakuten mission; the fragment shows its close button once the achievement arrives.
     * The listener runs when the error dialog is closed, after a timeout.
     */
    public void awardRakutenPoints(final DialogInterface.OnClickListener listener) {
        awardListener = listener;
        waitDialog = new ProgressDialogFragment();
        DialogUtil.showDialogFragment(this, waitDialog);
        RakutenReward.getInstance().logAction(RAKUTEN_MISSION_ID);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (awardListener != null) {
                    dismissWaitDialog();
                    SimpleDialogFragment dialog = new SimpleDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("cancel", false);
                    bundle.putString("title", MyApplication.getResourceString(R.string.error));
                    bundle.putString("message", MyApplication.getResourceString(R.string.mission_error));
                    dialog.setArguments(bundle);
                    dialog.setListener(awardListener);
                    awardListener = null;
                    DialogUtil.showDialogFragment(MonotalkJandbActivity.this, dialog);
                }
            }
        }, TIMEOUT_MILLIS);
    }

    private void dismissWaitDialog() {
        try {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        waitDialog = null;
    }

    private class RakutenListener implements RakutenRewardListener {
        @Override
        public void onUnclaimedAchievement(MissionAchievementData missionAchievementData) {
            if (RAKUTEN_MISSION_ID.equals(missionAchievementData.getAction()) && awardListener != null) {
                awardListener = null;
                dismissWaitDialog();
                if (fragment != null) {
                    fragment.showCloseButton();
                }
            }
        }

        @Override
        public void onSDKStateChanged(Status status) {
        }

        @Override
        public void onUserUpdated(RakutenRewardUser user) {
        }
    }
}
