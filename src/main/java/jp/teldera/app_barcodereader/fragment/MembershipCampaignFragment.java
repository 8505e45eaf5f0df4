/*
 * Runs a points-mission screen for mission 12, whose button states come from refresh(), which
 * reads the mission record from PointMissionManager. Missions worth at least ATTRREQUIRE_POINTS
 * add a step 1, where the user registers attributes in SolvvyPointUserAttrActivity; a
 * UserAttrCheckTask decides whether submit may be pressed. Submitting runs a single
 * PointActionTask and stores the returned mission status. Returning from step 1 calls refresh()
 * again, and the point button closes the host activity with a selection result. An ad is created
 * after the view is built, and its resume, pause and destroy calls follow the fragment lifecycle.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.SolvvyPointUserAttrActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.UserAttrCheckTask;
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

public class MembershipCampaignFragment extends BaseFragment {

    /**
     * Point threshold compared against the mission's points: at 5000 or more the step area is
     * shown and step 1 is required; at 4999 the step area is hidden and submit is enabled straight
     * away.
     */
    public static final int ATTRREQUIRE_POINTS = 5000;

    /**
     * Set under a lock in actionMenbershipCampaign and never cleared here, so one fragment
     * instance sends at most one PointActionTask even if refresh() enables submit again.
     */
    private boolean isActioned = false;

    private ViewGroup baseLayout;

    /**
     * Container for the step 1 controls, made visible only for missions at or above the points
     * threshold.
     */
    private ViewGroup stepArea;
    private Button step1Btn;
    private Button submitBtn;
    private Button pointBtn;

    /**
     * Null until loadAdDelay creates it, and set back to null after a successful destroy in
     * onDestroyView; every lifecycle use checks for null first.
     */
    private AdProduct ad_product;

    /**
     * The result code is ignored: whatever the user did in the attribute screen, the button states
     * are recomputed from the current mission and attribute state.
     */
    private class Step1Callback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            refresh();
        }
    }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; registering later, for example in a click handler, throws.
     */
    private final ActivityResultLauncher<Intent> mStep1Launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new Step1Callback());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity rootActivity = getActivity();

        // The action bar setup applies only when the host is a BaseFragmentActivity; any other
        // host gets the layout without it.
        if (rootActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)rootActivity;
            baseFragmentActivity.setActionBarIconClickable(true);
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
            baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_membershipcampaign, container, false);

        stepArea = baseLayout.findViewById(R.id.stepArea);

        step1Btn = baseLayout.findViewById(R.id.step1Btn);
        submitBtn = baseLayout.findViewById(R.id.submitBtn);
        pointBtn = baseLayout.findViewById(R.id.pointBtn);

        step1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());

                    intent.setCallActivity(new ActivityInformation(SolvvyPointUserAttrActivity.class));
                    // Opens the attribute screen for new entry rather than editing, and goes
                    // through mStep1Launcher so that Step1Callback runs refresh() on return.
                    intent.putExtra("edit", false);
                    mStep1Launcher.launch(intent);
                }
            }
        });

        refresh();

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once so that a second tap cannot start another
                // request; isActioned also blocks repeats.
                view.setEnabled(false);

                actionMenbershipCampaign();
            }
        });

        pointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent();
                    // Tells the calling activity, through select = 1, which entry to show next,
                    // then closes this screen with RESULT_OK.
                    intent.putExtra("select", 1);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });

        this.handler = new Handler();

        // Posting to the handler delays the ad load until a later main-loop pass, after
        // onCreateView has returned the inflated layout.
        this.handler.post(new Runnable() {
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

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.membershipcampaign_shortname));
        }

        // Ad exceptions are caught and printed so that a failing ad SDK cannot break the
        // fragment's resume.
        if (this.ad_product != null) {
            try {
                this.ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.ad_product != null) {
            try {
                this.ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.ad_product != null) {
            try {
                // ad_product is cleared only if destroy() returns normally; if it throws, the
                // reference is kept.
                this.ad_product.destroy();
                this.ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Releases the inflated view tree once the ad holding a part of it has been destroyed.
        MyApplication.cleanupView(this.baseLayout);
    }

    private void refresh() {
        // A missing mission record disables both buttons and shows their default captions.
        PointMissionListItem info = PointMissionManager.getInstance().getMissionInfo(12L);
        if (info == null) {
            step1Btn.setEnabled(false);
            step1Btn.setText(R.string.membershipcampaign_step1_action);

            submitBtn.setEnabled(false);
            submitBtn.setText(R.string.membershipcampaign_submit);
        } else {
            Date today = new Date();
            // Actions are counted with today's date; for example, with getMax() = 1 and one
            // recorded action, the completed branch below is taken.
            int actionCount = PointMissionManager.getInstance().countMissionAction(today, 12L);
            // In the completed branch submit shows the done caption; step 1 is shown as done only
            // for high-point missions, and low-point missions hide the step area.
            if (actionCount >= info.getMax()) {
                if (info.getPoints() >= ATTRREQUIRE_POINTS) {
                    stepArea.setVisibility(View.VISIBLE);

                    step1Btn.setEnabled(false);
                    step1Btn.setText(R.string.membershipcampaign_step1_done);
                } else {
                    stepArea.setVisibility(View.GONE);
                }

                submitBtn.setEnabled(false);
                submitBtn.setText(R.string.pointmission_done);
            } else {
                // Both buttons stay disabled until the attribute check answers; then step 1 is
                // enabled only if attributes are missing, and submit only if they are present.
                if (info.getPoints() >= ATTRREQUIRE_POINTS) {
                    stepArea.setVisibility(View.VISIBLE);

                    step1Btn.setEnabled(false);

                    submitBtn.setEnabled(false);

                    // Both callbacks swallow exceptions so that a late answer arriving after the
                    // view is gone cannot crash the app.
                    new UserAttrCheckTask(handler, new UserAttrCheckTask.Listener(){
                        @Override
                        public void onPostExecute(boolean attrchecked) {
                            try {
                                if (attrchecked) {
                                    step1Btn.setEnabled(false);
                                    step1Btn.setText(R.string.membershipcampaign_step1_done);
                                } else {
                                    step1Btn.setEnabled(true);
                                    step1Btn.setText(R.string.membershipcampaign_step1_action);
                                }

                                submitBtn.setEnabled(attrchecked);
                                submitBtn.setText(R.string.membershipcampaign_submit);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                // After a failed check both buttons stay disabled; the user only
                                // sees the error dialog.
                                showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute();

                } else {
                    // Low-point missions skip the attribute step, so submit is enabled without a
                    // check.
                    stepArea.setVisibility(View.GONE);

                    submitBtn.setEnabled(true);
                    submitBtn.setText(R.string.membershipcampaign_submit);
                }
            }
        }
    }

    private void actionMenbershipCampaign() {
        // Without a handler nothing is sent and isActioned stays false, so a later call can still
        // try.
        if (handler != null) {
            // The check and the set happen under one lock so that two calls cannot both pass.
            synchronized (this) {
                if (this.isActioned) {
                    return;
                }
                this.isActioned = true;
            }

            new PointActionTask(this.handler, new PointActionTask.Listener() {
                @Override
                public void onPostExecute(PointActionResponse response) {
                    try {
                        // On "OK" the new status, count and next values are saved before the
                        // reward dialog shows response.points.
                        if ("OK".equals(response.result)) {
                            PointMissionManager.getInstance().updateMissionStatus(12L, response.status, response.count, response.next);
                            PointMissionManager.getInstance().save();

                            PointActionDialogFragment dialog = new PointActionDialogFragment();
                            dialog.setActionAndPoints(12L, response.points);
                            DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
                        } else {
                            // Error 201 clears the agreement flag and closes the activity once the
                            // dialog is confirmed.
                            if (response.errcode == 201) {
                                PointMissionManager.setAgreeFlag(false);
                                showDialog(R.string.solvvypoint, R.string.fatal_error, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                });
                            } else if (response.errcode == 202) { // アクション完了済
                                // Error 202 marks the mission done locally with a count of 0 and
                                // shows no dialog; submit stays disabled from the click.
                                PointMissionManager.getInstance().updateMissionStatus(12L, "DONE", 0, null);
                                PointMissionManager.getInstance().save();
                            } else {
                                // Any other error code shows the generic fatal error and leaves
                                // the local mission state unchanged.
                                showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    try {
                        // Connection failures use a separate message from server-side errors.
                        showDialog(R.string.error, R.string.failed_connect, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute(getContext(), 12L);

            // RESULT_OK is set as soon as the task starts, without waiting for its answer, so the
            // caller sees it after any submit attempt.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Wraps the URL in a "webview" Action and starts WebViewActivity; a null URL does nothing.
     */
    private void showWebViewActivity(String url) {
        if (url == null) {
            return;
        }

        Params params = new Params();
        params.setData(url);

        Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        final IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());

        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);

        intent.startActivity();
    }

    /**
     * Resolves both string resources, then hands them to the String overload.
     */
    private void showDialog(int titleId, int textId, DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(titleId), MyApplication.getResourceString(textId), listener);
    }

    /**
     * Builds a dialog that cannot be cancelled; a null listener gives a dialog whose button only
     * dismisses it.
     */
    private void showDialog(String title, String text, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", text);

        dialog.setArguments(args);
        dialog.setListener(listener);

        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), dialog);
    }

    /**
     * Any failure is only logged; if create succeeds but intoView or start throws, ad_product
     * keeps the instance, so the lifecycle callbacks still call it.
     */
    private void loadAdDelay() {
        try {

            this.ad_product = AdProxy.adCreator_membershipcampaign().create(this.getActivity());
            this.ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            this.ad_product.start();

        } catch(Exception e) {
            LogUtil.e("loadAdDelay", e.toString());

        }
    }

}
