/*
 * Runs the daily stamp-rally mission screen. On creation it shows a wait dialog, fetches the
 * current date through DatetimeTask and turns it into a yyyyMMdd key. It may record an enquete
 * date from EnqueteStatusTask, then refreshes StamprallyMissionFragment with that key. The key in
 * dateKey is shared by the setup path, refresh and awardRakutenPoints, and awardRakutenPoints
 * refuses an award when the fetched date no longer matches it. Awarding logs a mission action with
 * the reward SDK and waits up to ten seconds for the listener's achievement callback, which saves
 * the submit date, increments the stamp count and may show a preloaded interstitial ad.
 */
package jp.teldera.app_barcodereader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.ad.VideoAdProxy;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.connect.enquete.EnqueteStatusTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.fragment.StamprallyMissionFragment;
import jp.teldera.app_barcodereader.model.json.response.EnqueteStatusResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.ui.adapter.StamprallyMissionListAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class StamprallyMissionActivity extends BaseFragmentActivity {
    /**
     * Delay before the award timeout runs; if missionWaiting is still true after this many
     * milliseconds, no achievement callback has arrived.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Pattern for day keys: eight digits, year then month then day. Keys are compared by string
     * equality, so two times on the same local day give the same key.
     */
    private static final String KEYFORMAT = "yyyyMMdd";
    /**
     * Set in onCreate; the instanceof checks elsewhere skip fragment refreshes unless it is a
     * StamprallyMissionFragment.
     */
    Fragment fragment;
    /**
     * Day key of the server date last accepted; null until the first DatetimeTask in onCreate
     * succeeds.
     */
    private String dateKey;

    /**
     * True between logging the mission action and either the achievement callback or onDestroy;
     * the delayed timeout shows its error only while this is true.
     */
    private boolean missionWaiting = false;
    /**
     * Action identifier passed to logAction and compared with incoming achievement actions to pick
     * out this mission.
     */
    private static final String RAKUTEN_MISSION_ID = "WN-tC57NrZnIC2Ky";
    private Handler handler;
    private Dialog waitDialog;
    /**
     * Interstitial ad created only once the day's missions are complete; the null checks before
     * loading keep it to one instance until onDestroy clears it.
     */
    private VideoAdProduct ad_product_interstitial;

    /**
     * A fresh formatter with the default locale is built per call; null input gives null, which
     * callers treat as a failed date fetch.
     */
    public static String formatDateKey(Date date){
        if(date==null) return null;
        return new SimpleDateFormat(KEYFORMAT, Locale.getDefault()).format(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //楽天(SDK)
        RakutenRewardLifecycle.onCreate(this);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the title-bar icon through the back dispatcher so it acts like the system
                // back button.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Handler on the thread running onCreate; given to every task and later used to post the
        // award timeout.
        handler = new Handler();
        // The dialog stays up until onDatetimeSuccess or onError dismisses it.
        showWaitDialog();

        new DatetimeTask(handler, new DatetimeTask.Listener() {
            @Override
            public void onPostExecute(Date date) {
                dateKey = formatDateKey(date);

                // A null date from the task is handled as a connection error.
                if(dateKey==null) { onError(); return; }

                // When isClear passes for this key and 5, the enquete status request is skipped
                // and the screen is shown at once.
                if(StamprallyMissionListAdapter.isClear(dateKey, 5)) {
                    onDatetimeSuccess();
                    return;
                }

                // The enquete outcome only decides whether the enquete date is stored; success and
                // error both continue to onDatetimeSuccess.
                new EnqueteStatusTask(handler, new EnqueteStatusTask.Listener() {
                    @Override
                    public void onPostExecute(EnqueteStatusResponse response) {
                        // Stores the date only when the result is the string "1" and the
                        // mission-show setting is on; a save failure is printed and ignored.
                        if(response!=null && "1".equals(response.result) && dateKey!=null && SettingsV4.getInstance().getStamprallyMissionShow()){
                            try {
                                SettingsV4.getInstance().setStamprallyMissionEnqueteDate(dateKey);
                                SettingsV4.getInstance().save();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        onDatetimeSuccess();
                    }

                    @Override
                    public void onError() {
                        onDatetimeSuccess();
                    }
                }).execute();
            }

            @Override
            public void onError() {
                // The dialog button finishes the activity, since the screen cannot work without a
                // date key.
                dismissWaitDialog();
                showErrorDialog(R.string.error, R.string.failed_connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            private void onDatetimeSuccess(){
                // Null check repeated here because this method is also reached from the enquete
                // callbacks.
                if(dateKey==null){ onError(); return; }

                dismissWaitDialog();

                if(fragment instanceof StamprallyMissionFragment)
                    ((StamprallyMissionFragment)fragment).refresh(dateKey);

                // Preloads the interstitial once the day is complete, so the achievement callback
                // can show it.
                if (ad_product_interstitial==null && StamprallyMissionListAdapter.isComplete(dateKey))
                    loadAdInterstitial();


            }
        }).execute();
        // The fragment is added right after the task starts, before any date arrives; it gets the
        // key later through refresh.
        fragment = new StamprallyMissionFragment();
        replaceFragment(fragment, null, false, null);
    }

    //楽天(SDK)
    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is registered on every start so achievement callbacks reach this
        // instance.
        RakutenReward.getInstance().setListener(new RakutenListerner());
        RakutenRewardLifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //楽天(SDK)
        RakutenRewardLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //楽天(SDK)
        RakutenRewardLifecycle.onPause(this);
    }


    //楽天(SDK)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //楽天(SDK)
        RakutenRewardLifecycle.onDestroy();

        // Clearing the flag keeps a pending timeout runnable from showing its error dialog after
        // destruction.
        missionWaiting = false;

        if(ad_product_interstitial!=null){
            try {
                ad_product_interstitial.destroy();
                ad_product_interstitial = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void showWaitDialog(){
        // Only one wait dialog exists at a time; calls while one is showing do nothing.
        if(waitDialog!=null) return;

        try {
            waitDialog = new Dialog(this);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Window window = waitDialog.getWindow();
            if (window != null){
                window.setBackgroundDrawableResource(R.color.alpha_color);
            }
            waitDialog.setContentView(R.layout.dialog_progress);
            waitDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissWaitDialog(){
        try {
            if(waitDialog!=null){
                waitDialog.dismiss();
                // Clearing the field lets the next showWaitDialog call build a new dialog.
                waitDialog = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showErrorDialog(int title, int message, DialogInterface.OnClickListener listener){
        final SimpleDialogFragment dialog = new SimpleDialogFragment();

        final Bundle bundle = new Bundle();
        // Passes false under the cancel key; title and message are added only for positive
        // resource ids, so 0 leaves them out.
        bundle.putBoolean("cancel", false);
        if(title>0) bundle.putString("title", MyApplication.getResourceString(title));
        if(message>0) bundle.putString("message",MyApplication.getResourceString(message));
        dialog.setArguments(bundle);

        dialog.setListener(listener);

        DialogUtil.showDialogFragment(this, dialog);
    }

    public interface RefreshListener {
        void onDateKey(String dateKey);
    }

    /**
     * Fetches the date again, notifies listener, refreshes the fragment and loads the ad if the
     * day is now complete. Unlike onCreate it does not update dateKey, and a null date or an error
     * is ignored without any dialog.
     */
    public void refresh(RefreshListener listener){
        new DatetimeTask(handler, new DatetimeTask.Listener() {
            @Override
            public void onPostExecute(Date date) {
                final String d = formatDateKey(date);
                if(d==null) return;

                if(listener!=null)
                    listener.onDateKey(d);

                if(fragment instanceof StamprallyMissionFragment)
                    ((StamprallyMissionFragment)fragment).refresh(d);

                if (ad_product_interstitial==null && StamprallyMissionListAdapter.isComplete(d))
                    loadAdInterstitial();
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    private void loadAdInterstitial(){
        try {
            ad_product_interstitial = VideoAdProxy.adCreator_stamprallymission().create(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the wait dialog, fetches the date again and logs the mission action only when the day
     * key equals dateKey. listener runs from the error dialog after a timeout or connection
     * failure.
     */
    public void awardRakutenPoints(final DialogInterface.OnClickListener listener) {
        showWaitDialog();

        new DatetimeTask(handler, new DatetimeTask.Listener() {
            @Override
            public void onPostExecute(Date date) {
                final String d = formatDateKey(date);
                if(d==null){ onError(); return; }

                // If the key differs from dateKey (the day rolled over since loading), the new key
                // is stored and the date_changed dialog's button refreshes the fragment instead of
                // awarding.
                if(!d.equals(dateKey)){
                    dateKey = d;

                    dismissWaitDialog();
                    showErrorDialog(R.string.error, R.string.date_changed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (fragment instanceof StamprallyMissionFragment)
                                ((StamprallyMissionFragment) fragment).refresh(dateKey);
                        }
                    });
                    return;
                }

                // Success comes back asynchronously through
                // RakutenListerner.onUnclaimedAchievement, which clears missionWaiting.
                RakutenReward.getInstance().logAction(RAKUTEN_MISSION_ID);

                //10秒たっても成功コールバックが呼ばれない場合はエラーをだす
                if (handler != null) {
                    missionWaiting = true;
                    // The runnable is never removed when the callback arrives; the missionWaiting
                    // check is what suppresses the error.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (missionWaiting) {
                                dismissWaitDialog();
                                showErrorDialog(R.string.error, R.string.mission_error, listener);
                            }
                        }
                    }, TIMEOUT_MILLIS);
                }
            }

            @Override
            public void onError() {
                dismissWaitDialog();
                showErrorDialog(R.string.error, R.string.failed_connect, listener);
            }
        }).execute();
    }


    /**
     * RakutenRewardListener implementation.
     */
    private class RakutenListerner implements RakutenRewardListener {
        @Override
        public void onUnclaimedAchievement(MissionAchievementData missionAchievementData) {
            LogUtil.s("RakutenListerner#onUnclaimedAchievement: " + missionAchievementData.getAction());
            // The flag is cleared for any achievement action, not only this mission's.
            missionWaiting = false;

            if (RAKUTEN_MISSION_ID.equals(missionAchievementData.getAction())) {

                try {
                    // Records dateKey as the submit date and increments the stamp count; failures
                    // are printed and the screen still updates.
                    SettingsV4.getInstance().setStamprallymissionSubmitDate(dateKey);
                    SettingsV4.getInstance().save();

                    StamprallyManager.getInstance().incrementRakuten();
                    StamprallyManager.getInstance().save();
                } catch (Exception e){
                    e.printStackTrace();
                }

                dismissWaitDialog();

                if(fragment instanceof StamprallyMissionFragment)
                    ((StamprallyMissionFragment)fragment).refresh(dateKey);

                // Shows the interstitial only if it was preloaded while the day was complete.
                if (ad_product_interstitial!=null){
                    ad_product_interstitial.show(handler, StamprallyMissionActivity.this);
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
