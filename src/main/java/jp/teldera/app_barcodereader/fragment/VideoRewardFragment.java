/*
 * Runs the video-reward point mission, which is mission id 8, on a screen hosted by the reward
 * video activity. On resume, reflectStatus reads the stored mission record and either shows a
 * one-second countdown to the next allowed view or asks the activity to load a reward ad.
 * RewardAdListener receives the ad callbacks and moves videoStatus through its states. A reward
 * starts a single PointActionTask, and its server reply is joined with the video-end callback in
 * whichever order they arrive, so the result dialog appears once. Error dialogs either finish the
 * activity or load the next ad format.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.ad.AdInitializeListener;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.ad.RewardAdEventListener;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * Each error path opens a non-cancellable dialog, and most of their buttons finish the hosting
 * activity.
 */
public class VideoRewardFragment extends BaseFragment {
    private ViewGroup baseLayout;
    private ViewGroup infoArea;
    private TextView messageText;
    private TextView countText;
    private TextView noticeText;
    private Button actionBtn;
    private AdProduct ad_product;
    /**
     * True between onResume and onPause; the countdown runnable only keeps rescheduling itself
     * while this is set.
     */
    private boolean isActive = false;
    /**
     * Null before the first load and after each reset in loadRewardAdDelay; reflectStatus treats
     * null, FINISHED and every error state alike and starts a new load.
     */
    private VIDEO_STATUS videoStatus;
    /**
     * Set by the first onRewarded of the current ad so only one point request is sent; it is
     * cleared again only when the next ad load starts.
     */
    private boolean isActioned = false;
    /**
     * Mission record read from PointMissionManager on each reflectStatus; showVideoEndDialog reads
     * its maximum to redraw the remaining count.
     */
    private PointMissionListItem missionInfo;
    /**
     * Holds the point reply when it arrives before the video has ended, so onVideoEnd can show the
     * result afterwards.
     */
    private PointActionResponse actionResponse;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.setActionBarIconClickable(true);
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
            baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }
        // The button starts disabled and is enabled only by reflectStatus or onReceiveAd once an
        // ad is ready.
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_videoreward01, container, false);

        infoArea = baseLayout.findViewById(R.id.info);
        messageText = baseLayout.findViewById(R.id.message);
        countText = baseLayout.findViewById(R.id.count);
        actionBtn = baseLayout.findViewById(R.id.actionBtn);
        noticeText = baseLayout.findViewById(R.id.notice);
        actionBtn.setEnabled(false);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before showing, so a second tap cannot start another
                // playback; a false return means the activity could not be reached, since a failed
                // show already opens its own dialog.
                if (!isActioned) {
                    v.setEnabled(false);
                    if (!showRewardAd()) {
                        showDialog(R.string.error, R.string.fatal_error, null);
                    }
                }
            }
        });
        // Posting the banner load defers it until after this view is returned.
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
    public void onResume() {
        super.onResume();
        // Set before reflectStatus so a countdown started there keeps ticking.
        isActive = true;
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);
            baseFragmentActivity.setActionBarCaption(
                    MyApplication.getResourceString(R.string.videorewardmission_name));
        }
        reflectStatus();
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
        // Clearing the flag makes a pending countdown runnable do nothing, which ends the
        // one-second loop until the next resume.
        isActive = false;
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ad_product != null) {
            try {
                // Nulled only after a successful destroy, so the pause and resume checks skip it
                // from then on.
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Redraws the count, notice and button from the stored mission record and decides the next
     * step: show a countdown, wait for the ad in progress, or start a new ad load.
     */
    private void reflectStatus() {
        final Context con = getContext();
        // Returns early when the fragment is detached, as the countdown runnable may fire late.
        if (con == null) {
            return;
        }
        try {
            missionInfo = PointMissionManager.getInstance().getMissionInfo(8L);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Without a record for mission 8 the screen cannot work, so the info is hidden and the
            // dialog's button closes the activity.
            if (missionInfo == null) {
                infoArea.setVisibility(View.GONE);
                noticeText.setVisibility(View.GONE);
                actionBtn.setEnabled(false);
                showDialog(R.string.solvvypoint, R.string.fatal_error,
                        (dialog, which) -> {
                            Activity activity = getActivity();
                            if (activity!=null) {
                                activity.finish();
                            }
                        });
                return;
            }
            infoArea.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.VISIBLE);
            messageText.setText(
                    getString(R.string.videoreward01_msg, missionInfo.getIntervals()));
            noticeText.setText(getString(
                    R.string.videoreward01_notice
                    , missionInfo.getIntervals()
                    , missionInfo.getMax())
            );
            int times = PointMissionManager.getInstance().countMissionAction(new Date(), 8L);
            // For example, a maximum of 5 with 2 actions counted today shows 3 remaining; 5 or
            // more shows the done text in gray.
            if (times >= missionInfo.getMax()) {
                countText.setText(R.string.pointmission_done);
                countText.setTextColor(getResources().getColor(R.color.gray, con.getTheme()));
            } else {
                countText.setText(
                        getString(R.string.videoreward01_count
                                , missionInfo.getMax() - times)
                );
                countText.setTextColor(getResources().getColor(R.color.colorPrimaryDark, con.getTheme()));
                Date nextDate = missionInfo.getNext();
                // A next time that is now or later means the mission is still resting, so the
                // button shows the time and cannot be pressed.
                if (nextDate!=null && !nextDate.before(new Date())) {
                    String nextTimeMsg = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(nextDate);
                    String format = MyApplication.getResourceString(R.string.videoreward01_restore);
                    if (format != null) {
                        // The remaining seconds are the millisecond gap divided by 1000, so a gap
                        // of 9,800 ms shows 9.
                        nextTimeMsg = nextTimeMsg + String.format(
                                format, (nextDate.getTime() - System.currentTimeMillis()) / 1000);
                    }
                    actionBtn.setEnabled(false);
                    actionBtn.setText(nextTimeMsg);
                    // Runs again every second: it redraws while the rest time lasts, and once it
                    // has passed it asks the server for fresh status instead.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                if (nextDate == null || nextDate.before(new Date())) {
                                    refreshMissionInfo();
                                } else {
                                    reflectStatus();
                                }
                            }
                        }
                    }, 1000);
                    return;
                }


                // PREPARED means a load is in progress and RECIEVED means an ad can be shown;
                // during SHOW or ENDED the button stays disabled so the same ad is not played
                // again.
                if (videoStatus == VIDEO_STATUS.PREPARED) {
                    actionBtn.setEnabled(false);
                    actionBtn.setText(R.string.loading);
                } else if (videoStatus == VIDEO_STATUS.RECIEVED) {
                    actionBtn.setEnabled(true);
                    actionBtn.setText(R.string.videoreward01_action);
                } else if (videoStatus == VIDEO_STATUS.SHOW || videoStatus == VIDEO_STATUS.ENDED) {
                    actionBtn.setEnabled(false);
                    actionBtn.setText(R.string.videoreward01_action);
                } else {
                    // The ad SDK must be initialized before a request, so the load waits for the
                    // initialize callback when requests are not yet allowed.
                    if (MyApplication.getMyApplication().canLevelPlayRequestAds()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadRewardAdDelay();
                            }
                        });
                    } else {
                        MyApplication.getMyApplication().levelPlayInitialize(new AdInitializeListener() {
                            @Override
                            public void onComplete() {
                                loadRewardAdDelay();
                            }
                        });
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches mission 8's status from the server, stores and saves it, then calls reflectStatus; a
     * null reply is handled the same way as a task error.
     */
    private void refreshMissionInfo() {
        final PointMissionTask task = new PointMissionTask(handler, new PointMissionTask.Listener() {
            @Override
            public void onPostExecute(PointStatusResponse response) {
                if (response == null) {
                    onError();
                } else {
                    try {
                        PointMissionManager.getInstance().updateMissionStatus(
                                8L,
                                response.status, response.count, response.next);
                        PointMissionManager.getInstance().save();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called even if saving failed, so the screen still redraws from whatever the
                    // manager holds.
                    reflectStatus();
                }
            }

            @Override
            public void onError() {
                showDialog(R.string.error, R.string.videoreward01_error,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = getActivity();
                                if (activity!=null) {
                                    activity.finish();
                                }
                            }
                        });
            }
        });
        task.execute(getContext(), 8L);
    }

    /**
     * Resets the per-ad state so that a new ad can be rewarded once, then asks the activity to
     * load it.
     */
    private void loadRewardAdDelay() {
        isActioned = false;
        actionResponse = null;
        videoStatus = null;

        try {
            actionBtn.setEnabled(false);
            actionBtn.setText(R.string.loading);
            Activity activity = getActivity();
            if (activity instanceof VideoRewardActivity) {
                ((VideoRewardActivity)activity).setListener(new RewardAdListener());
                if (((VideoRewardActivity)activity).loadRewardAd()) {
                    // Only this path leaves PREPARED; a failed load, a host that is not the reward
                    // activity, or an exception all fall through to PREPARE_ERROR.
                    videoStatus = VIDEO_STATUS.PREPARED;
                    return;
                } else {
                    showDialog(R.string.error, R.string.videoreward01_error,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity activity = getActivity();
                                    if (activity!=null) {
                                        activity.finish();
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoStatus = VIDEO_STATUS.PREPARE_ERROR;

    }

    /**
     * Returns true whenever the host is the reward activity and no exception occurs, even if the
     * show itself failed, because that case opens its own dialog.
     */
    private boolean showRewardAd() {
        try {
            Activity activity = getActivity();
            if (activity instanceof VideoRewardActivity) {
                if (((VideoRewardActivity)activity).showRewardAd(handler)) {
                    videoStatus = VIDEO_STATUS.SHOW;
                } else {
                    videoStatus = VIDEO_STATUS.SHOW_ERROR;
                    showDialog(R.string.error, R.string.videoreward01_error,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity activity = getActivity();
                                    if (activity!=null) {
                                        activity.finish();
                                    }
                                }
                            });
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoStatus = VIDEO_STATUS.SHOW_ERROR;
        return false;
    }

    /**
     * Shows the outcome of the point request once per ad: the FINISHED check keeps the video-end
     * callback and the late server reply from both showing it.
     */
    private void showVideoEndDialog(PointActionResponse response) {
        Context con = getContext();
        if (response!=null && con!=null && videoStatus != null && videoStatus != VIDEO_STATUS.FINISHED) {
            try {
                // OK redraws the remaining count from the saved actions and shows the points
                // dialog when the host is the mission activity; HOLDING means the action was
                // stored to retry later.
                if ("OK".equals(response.result)) {
                    int times = PointMissionManager.getInstance().countMissionAction(new Date(), 8L);
                    if (times >= missionInfo.getMax()) {
                        countText.setText(R.string.pointmission_done);
                        countText.setTextColor(getResources().getColor(R.color.gray, con.getTheme()));
                    } else {
                        countText.setText(
                                getString(R.string.videoreward01_count
                                        , missionInfo.getMax() - times)
                        );
                        countText.setTextColor(getResources().getColor(R.color.colorPrimaryDark, con.getTheme()));
                    }
                    Activity activity = getActivity();
                    if (activity instanceof WupMissionActivity) {
                        ((WupMissionActivity)activity).showPointActionDialog(8, response.points);
                    }
                } else if ("HOLDING".equals(response.result)) {
                    showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
                } else {
                    showDialog(R.string.solvvypoint, R.string.fatal_error,
                            (dialog, which) -> {
                                Activity activity1 = getActivity();
                                if (activity1!=null) {
                                    activity1.finish();
                                }
                            });
                }
                // Set after any handled reply, including error ones, so later calls do nothing
                // until a new ad load resets the status.
                videoStatus = VIDEO_STATUS.FINISHED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog message adds the ad failure codes, for example "(3,7)" for cause 3 and message 7.
     */
    private void showVideoErrorDialog(int cause, int msgId) {
        try {
            showDialog(MyApplication.getResourceString(R.string.error),
                    MyApplication.getResourceString(R.string.videoreward01_error) +
                            String.format(Locale.getDefault(),"(%d,%d)",cause, msgId),
                    (dialog, which) -> {
                        Activity activity = getActivity();
                        try {
                            if (activity instanceof VideoRewardActivity) {
                                ((VideoRewardActivity)activity).setErrorRewardAd(cause);
                                if (!((VideoRewardActivity)activity).loadRewardAd()) {
                                    activity.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Resolves the resource ids to strings and opens the same dialog as the text overload.
     */
    private void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(titleId),MyApplication.getResourceString(messageId), listener);
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        // The "cancel" flag is false so the dialog cannot be dismissed without its button, which
        // is where the finish and reload actions run.
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setListener(listener);
        // The host activity is cast to the app's FragmentActivity, so this fragment must be
        // attached to one.
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
    }


    /**
     * Creates the screen's display ad in the ad_area view and starts it; on failure the error is
     * only logged, and ad_product may stay null, which the lifecycle methods check.
     */
    private void loadAdDelay() {
        try {
            ad_product = AdProxy.adCreator_videoreward01().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

    /**
     * Receives the reward ad callbacks from the activity and updates videoStatus, the button and
     * the point request.
     */
    private class RewardAdListener implements RewardAdEventListener {

        @Override
        public void onReceiveAd() {
            LogUtil.s("RewardAdListener#onReceiveAd");
            try {
                // RECIEVED tells reflectStatus on a later resume to keep the button enabled
                // instead of loading again.
                videoStatus = VIDEO_STATUS.RECIEVED;
                actionBtn.setEnabled(true);
                actionBtn.setText(R.string.videoreward01_action);
                Activity activity = getActivity();
                if (activity instanceof VideoRewardActivity) {
                    ((VideoRewardActivity) activity).prepareWup(8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailedToReceiveAd(int cause, int msgId) {
            LogUtil.s("RewardAdListener#onFailedToReceiveAd");
            videoStatus = VIDEO_STATUS.RECIEVE_ERROR;

            // This callback and the show failure callback show the error dialog, whose button
            // loads the next ad format, or closes the screen when none is left.
            if (handler!=null) {
                handler.post(() -> showVideoErrorDialog(cause, msgId));
            }
        }
        @Override
        public void onVideoEnd() {
            LogUtil.s("RewardAdListener#onVideoEnd");
            // When the server reply has already come, it is shown now; otherwise the reply handler
            // sees ENDED and shows it itself.
            videoStatus = VIDEO_STATUS.ENDED;
            if ((handler!=null) && (actionResponse!=null)) {
                handler.post(() -> showVideoEndDialog(actionResponse));
            }
        }
        @Override
        public void onFailedToShowAd(int cause, int msgId) {
            LogUtil.s("RewardAdListener#onFailedToShowAd");
            videoStatus = VIDEO_STATUS.SHOW_ERROR;
            if (handler!=null) {
                handler.post(() -> showVideoErrorDialog(cause, msgId));
            }
        }

        @Override
        public void onRewarded() {
            LogUtil.s("RewardAdListener#onRewarded");

            // Without a handler no task can be run, so the reward is ignored.
            if (handler==null) {
                return;
            }

            // Locks on the fragment so that repeated reward callbacks start only one point
            // request; repeats return before the activity result is set.
            synchronized(VideoRewardFragment.this) {
                if (isActioned) {
                    return;
                }
                isActioned = true;
                PointActionTask task = new PointActionTask(handler, new PointActionTask.Listener() {
                    @Override
                    public void onPostExecute(PointActionResponse response) {
                        Context con = getContext();
                        if (con == null) {
                            return;
                        }

                        try {
                            // On OK the server's status, count and next time are stored; error
                            // code 201 clears the agree flag, and 202 marks the mission done with
                            // a count of 0.
                            if ("OK".equals(response.result)) {
                                PointMissionManager.getInstance().updateMissionStatus(
                                        8L,
                                        response.status, response.count, response.next);
                                PointMissionManager.getInstance().save();
                            } else if (response.errcode == 201) {
                                PointMissionManager.setAgreeFlag(false);
                            } else if (response.errcode == 202) {
                                PointMissionManager.getInstance().updateMissionStatus(
                                        8L,
                                        "DONE", 0, null);
                                PointMissionManager.getInstance().save();
                            }
                            // If the video has already ended the result is shown now; otherwise it
                            // is kept for onVideoEnd.
                            if (videoStatus == VIDEO_STATUS.ENDED) {
                                showVideoEndDialog(response);
                            } else {
                                actionResponse = response;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed request is reported as NG unless the action could be stored as
                        // holding data, which becomes HOLDING.
                        PointActionResponse response = new PointActionResponse();
                        response.result = "NG";
                        try {
                            if (PointMissionManager.getInstance().addHoldingData(8L)) {
                                PointMissionManager.getInstance().save();
                                response.result = "HOLDING";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (videoStatus == VIDEO_STATUS.ENDED) {
                            showVideoEndDialog(response);
                        } else {
                            actionResponse = response;
                        }
                    }
                });
                task.execute(getContext(), 8L);

            }
            Activity activity = getActivity();
            if (activity!=null) {
                // Marks the activity result as OK for its caller once a reward has started a point
                // request.
                activity.setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * States of one reward ad, from load through display to the shown result; the three error
     * states each record the step that failed.
     */
    public enum VIDEO_STATUS {
        PREPARED,
        RECIEVED,
        SHOW,
        ENDED,
        FINISHED,
        PREPARE_ERROR,
        RECIEVE_ERROR,
        SHOW_ERROR,
    }
}
