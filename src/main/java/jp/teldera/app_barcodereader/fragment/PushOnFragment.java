/*
 * Shows a three-step checklist that must be completed before the user can claim the point reward
 * for mission id 9, with a submit button to send that claim. onCreateView wires every button and
 * posts the ad load to the handler. onResume calls refresh, which reads the mission info, the
 * stored notification token, the app-info notification check and the runtime notification
 * permission to decide which buttons are enabled and which read as done. Submitting starts a
 * single PointActionTask, guarded by isActioned; its listener updates and saves the mission state
 * and shows a result dialog. The ad product is resumed, paused and destroyed along with the
 * fragment's lifecycle.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AppSettingsActivity;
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
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class PushOnFragment extends BaseFragment {
    private ViewGroup baseLayout = null;
    private Button step1Btn = null;
    private Button step2Btn = null;
    private Button step3Btn = null;
    private Button submitBtn = null;
    private Button pointBtn = null;
    private Button detailBtn = null;

    /**
     * Set to true on the first submit and never reset here, so each fragment instance starts at
     * most one PointActionTask.
     */
    private boolean isActioned = false;

    /**
     * Assigned by loadAdDelay, and null before then, when creation throws, and after
     * onDestroyView; that is why every lifecycle method checks it first.
     */
    private AdProduct ad_product = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The action bar is only configured when the host is a BaseFragmentActivity; any other
        // host is left as it is.
        if(activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionbarHelpButtonVisible(View.GONE);
        }

        this.baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_pushon, container, false);
        this.step1Btn = this.baseLayout.findViewById(R.id.step1Btn);
        this.step2Btn = this.baseLayout.findViewById(R.id.step2Btn);
        this.step3Btn = this.baseLayout.findViewById(R.id.step3Btn);
        this.submitBtn = this.baseLayout.findViewById(R.id.submitBtn);
        this.pointBtn = this.baseLayout.findViewById(R.id.pointBtn);
        this.detailBtn = this.baseLayout.findViewById(R.id.detailBtn);

        this.step1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if(activity==null) {
                    return;
                }
                // Step 1 opens AppSettingsActivity; refresh counts the step as done once the
                // stored notification settings report a token.
                IconitStackIntent intent = IconitStackIntent.createIntent(activity);
                intent.setCallActivity(new ActivityInformation(AppSettingsActivity.class));
                intent.startActivity();
            }
        });

        this.step2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if(activity!=null) {
                    // Step 2 opens the system app-info screen; refresh marks it done once
                    // NotificationUtil.checkAppInfoEnabled returns true.
                    PermissionUtil.openSystemAppInfo(activity, null);
                }
            }
        });

        TextView step3Title = this.baseLayout.findViewById(R.id.step3Title);
        TextView step3Msg = this.baseLayout.findViewById(R.id.step3Msg);
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so step 3 is hidden
        // on older versions.
        if(Build.VERSION.SDK_INT < 33) {
            step3Title.setVisibility(View.GONE);
            step3Msg.setVisibility(View.GONE);
            this.step3Btn.setVisibility(View.GONE);
        }
        else {
            step3Title.setVisibility(View.VISIBLE);
            step3Msg.setVisibility(View.VISIBLE);
            this.step3Btn.setVisibility(View.VISIBLE);
        }

        this.step3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestNotificationPermission();
            }
        });

        this.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap can't start another claim; actionPushOn also
                // checks isActioned, which still blocks a repeat if refresh re-enables the button
                // on a later resume.
                view.setEnabled(false);
                actionPushOn();
            }
        });

        this.pointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity!=null) {
                    Intent intent = new Intent();
                    // Hands select=1 back to the caller with RESULT_OK and closes the screen.
                    intent.putExtra("select", 1);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });

        this.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebViewActivity(ConnectConfig.URL_SOLVVY_POINT);
            }
        });

        // Posting the ad load defers it until after onCreateView has returned the inflated layout.
        this.handler = new Handler();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });
        return this.baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if(activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.pushonmission_name));
        }

        // Re-run on every resume, because steps 1 to 3 are carried out in other screens (app
        // settings, system app info, the permission dialog), and returning here has to update the
        // buttons.
        this.refresh();

        // Ad errors are printed and swallowed so they can't stop the resume.
        try {
            if(this.ad_product!=null) {
                this.ad_product.resume();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if(this.ad_product!=null) {
                this.ad_product.pause();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if(this.ad_product!=null) {
                // Set to null after destroy so later onResume or onPause calls skip the destroyed
                // ad until the next onCreateView loads a new one.
                this.ad_product.destroy();
                this.ad_product = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        MyApplication.cleanupView(this.baseLayout);
    }

    private void refresh() {
        Context context = getContext();
        // With no context, or no mission info below, step 1, step 2 and submit are disabled with
        // their default labels, while step 3 keeps whatever state it already had.
        if(context==null) {
            this.step1Btn.setEnabled(false);
            this.step1Btn.setText(R.string.pushon_step1_action);
            this.step2Btn.setEnabled(false);
            this.step2Btn.setText(R.string.pushon_step2_action);
            this.submitBtn.setEnabled(false);
            this.submitBtn.setText(R.string.pushon_submit);
            return;
        }

        PointMissionListItem info = PointMissionManager.getInstance().getMissionInfo(9L);
        if(info==null) {
            this.step1Btn.setEnabled(false);
            this.step1Btn.setText(R.string.pushon_step1_action);
            this.step2Btn.setEnabled(false);
            this.step2Btn.setText(R.string.pushon_step2_action);
            this.submitBtn.setEnabled(false);
            this.submitBtn.setText(R.string.pushon_submit);
            return;
        }else{
            // Compares the actions recorded for mission 9 at the current date with info.getMax();
            // for example, with max 1 and one recorded action, 1 >= 1 marks step 1, step 2 and
            // submit as done and returns.
            int completedCount = PointMissionManager.getInstance().countMissionAction(new Date(),9L);
            boolean isDone = completedCount >= info.getMax();
            if(isDone) {
                this.step1Btn.setEnabled(false);
                this.step1Btn.setText(R.string.pointmission_done);
                this.step2Btn.setEnabled(false);
                this.step2Btn.setText(R.string.pointmission_done);
                this.submitBtn.setEnabled(false);
                this.submitBtn.setText(R.string.pointmission_done);
                return;
            }
        }

        boolean isStep1Done = SettingsV4.getInstance().getNotification().hasToken();

        if(isStep1Done) {
            this.step1Btn.setEnabled(false);
            this.step1Btn.setText(R.string.pointmission_done);
        }
        else{
            this.step1Btn.setEnabled(true);
            this.step1Btn.setText(R.string.pushon_step1_action);
        }

        boolean isStep2Done = NotificationUtil.checkAppInfoEnabled(getContext());
        if(isStep2Done){
            this.step2Btn.setEnabled(false);
            this.step2Btn.setText(R.string.pointmission_done);
        }
        else {
            this.step2Btn.setEnabled(true);
            this.step2Btn.setText(R.string.pushon_step2_action);
        }

        boolean isStep3Done = NotificationUtil.checkNotificationPermission(getActivity());
        if(isStep3Done) {
            this.step3Btn.setEnabled(false);
            this.step3Btn.setText(R.string.pointmission_done);
        }
        else {
            this.step3Btn.setEnabled(true);
            this.step3Btn.setText(R.string.pushon_step3_action);
        }

        // Submit requires all three checks; for example, a stored token and app-info enabled but
        // no notification permission leave it disabled with its normal label.
        boolean enable = isStep1Done && isStep2Done && isStep3Done;
        this.submitBtn.setEnabled(enable);
        this.submitBtn.setText(R.string.pushon_submit);
    }

    private void requestNotificationPermission() {
        try {
            // Only launched on TIRAMISU (API 33) and later, matching step 3's visibility; on older
            // versions the click does nothing.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
                this.mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registered in a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires.
     */
    final private ActivityResultLauncher<String> mNotificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NotificationPermissionCallback());

    /**
     * Receives the permission dialog's outcome; a grant needs no work here because refresh reads
     * the permission again on resume, while a denial may send the user to the app-info screen.
     */
    private class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean result) {
            // 許可
            if(result==Boolean.TRUE) {
            }
            else {
                // Permission is denied and never ask again is  checked
                // shouldShowRequestPermissionRationale will return false
                if(!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    PermissionUtil.openSystemAppInfo(getActivity(), null);
                }
            }
        }
    }

    private void actionPushOn() {
        // With no handler nothing happens at all, including the setResult call below.
        if(this.handler!=null){
            // The synchronized check and set of isActioned lets only the first call build and run
            // a task.
            synchronized(this) {
                if(this.isActioned) {
                    return;
                }
                this.isActioned = true;
                PointActionTask task = new PointActionTask(this.handler,
                        new PointActionTask.Listener() {
                            @Override
                            public void onPostExecute(PointActionResponse response) {
                                try {
                                    // On OK the server's status, count and next replace the stored
                                    // state for mission 9, which is saved before the points dialog
                                    // appears, so a later refresh sees the update.
                                    if("OK".equals(response.result)) {
                                        PointMissionManager.getInstance().updateMissionStatus(9L, response.status, response.count, response.next);
                                        PointMissionManager.getInstance().save();

                                        PointActionDialogFragment dialogFragment = new PointActionDialogFragment();
                                        dialogFragment.setActionAndPoints(9L, response.points);
                                        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
                                    } else {
                                        // Code 201 clears the agree flag and closes the activity
                                        // when the dialog's button is pressed; 202 stores the
                                        // mission as DONE with count 0 and shows nothing; any
                                        // other code shows the generic error.
                                        if(response.errcode==201) {
                                            PointMissionManager.setAgreeFlag(false);
                                            showDialog(R.string.solvvypoint, R.string.fatal_error,
                                                    (dialog, which) -> {
                                                        Activity activity1 = getActivity();
                                                        if(activity1!=null) {
                                                            activity1.finish();
                                                        }
                                                    });
                                        }
                                        else if(response.errcode==202) {
                                            PointMissionManager.getInstance().updateMissionStatus(9L, "DONE", 0, null);
                                            PointMissionManager.getInstance().save();
                                        }
                                        else{
                                            showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                                        }
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError() {
                                try {
                                    // On a request error the action is kept as holding data for
                                    // mission 9; the save and the error dialog only happen when
                                    // addHoldingData returns true.
                                    if(PointMissionManager.getInstance().addHoldingData(9L)) {
                                        PointMissionManager.getInstance().save();
                                        showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Runs with the current context and mission id 9, the same id that refresh and
                // both callbacks use.
                task.execute(getContext(), 9L);
            }

            // Only the call that started the task gets here, since the early return skips it;
            // RESULT_OK is set without waiting for the task's outcome.
            Activity activity = getActivity();
            if(activity!=null) {
                activity.setResult(Activity.RESULT_OK);
            }
        }
    }

    private void showWebViewActivity(String url) {
        // A null URL is ignored; otherwise it is wrapped in a "webview" Action and passed to
        // WebViewActivity as the "action" extra.
        if(url==null) {
            return;
        }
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

    private void showDialog(int title, int msg, DialogInterface.OnClickListener listener) {
        // Resolves both string resource ids, then delegates to the String overload.
        showDialog(MyApplication.getResourceString(title), MyApplication.getResourceString(msg), listener);
    }

    private void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
        Bundle bundle2 = new Bundle();
        // Arguments go under the keys cancel, title and message, with cancel set to false for
        // every dialog from this screen.
        bundle2.putBoolean("cancel", false);
        bundle2.putString("title", title);
        bundle2.putString("message", msg);
        dialogFragment.setArguments(bundle2);
        dialogFragment.setListener(listener);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
    }

    /**
     * Creates the ad through AdProxy's pushon creator, puts it in ad_area and starts it; a failure
     * is only logged, which leaves ad_product null or created but not started, depending on which
     * step threw.
     */
    private void loadAdDelay() {
        try {
            // 広告枠の生成＆登録
            this.ad_product = AdProxy.adCreator_pushon().create(getActivity());
            this.ad_product.intoView(this.baseLayout.findViewById(R.id.ad_area));
            this.ad_product.start();
        } catch(Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }
}
