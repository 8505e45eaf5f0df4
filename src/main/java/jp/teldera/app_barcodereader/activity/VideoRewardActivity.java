/*
 * Hosts the video reward fragment and gives it helpers for a rewarded video ad, an interstitial
 * and a reward-SDK mission. The rewarded ad is chosen from a list of ad network names that starts
 * as "admob" and "unityads". setErrorRewardAd drops a failing network and discards the current ad,
 * loadRewardAd creates a new ad from the names that remain, and showRewardAd shows it once loaded.
 * setListener must be called before loadRewardAd, because the listener is handed to the ad when it
 * is created. awardRakutenPoints logs a mission action, shows the interstitial when the matching
 * achievement arrives, and falls back to an error dialog after a timeout.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdCreator;
import jp.teldera.app_barcodereader.ad.AdmobInterstitialCreator_empty;
import jp.teldera.app_barcodereader.ad.AdmobInterstitialCreator_videoreward;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.ad.RewardAdEventListener;
import jp.teldera.app_barcodereader.ad.RewardAdProduct;
import jp.teldera.app_barcodereader.ad.RewardAdProxy;
import jp.teldera.app_barcodereader.fragment.VideoRewardFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class VideoRewardActivity extends WupMissionActivity {

    private RewardAdProduct ad_product_reward;
    private ArrayList<String> ad_formats;
    private RewardAdEventListener listener;

    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);

        createTitleBarImpl(this);
        setActionBarIconClickable(true);
        // The title bar icon goes through the back dispatcher, so it acts exactly like the system
        // back key.
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // The order matters only when a single name remains, because loadRewardAd then takes the
        // first entry.
        ad_formats = new ArrayList<String>();
        ad_formats.add("admob");
        ad_formats.add("unityads");

        Bundle bundle = getIntent().getExtras();
        // The intent extras are passed to the fragment unchanged.
        replaceFragment(new VideoRewardFragment(), null, false, bundle);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The reward ad is released together with the activity; the field is set to null only when
        // destroy succeeds.
        if(ad_product_reward!=null) {
            try {
                ad_product_reward.destroy();
                ad_product_reward = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when an ad exists, reports itself loaded and its show call succeeds. Every
     * other case, and any exception, returns false so the caller can fall back.
     */
    public boolean showRewardAd(Handler handler){
        if(ad_product_reward!=null) {
            try {
                if (ad_product_reward.isLoaded()) {
                    if (ad_product_reward.show(handler, this)) {
                        return true;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Error type 1 removes "admob" and type 3 removes "unityads"; any other value leaves the list
     * unchanged but still destroys the current ad. For example, after type 1 the list holds only
     * "unityads", so the next loadRewardAd uses that name directly.
     */
    public void setErrorRewardAd(int error_type){
        if(ad_formats!=null){
            switch(error_type){
                case 1:
                    ad_formats.remove("admob");
                    break;
                case 3:
                    ad_formats.remove("unityads");
                    break;
            }
        }

        if(ad_product_reward!=null) {
            try {
                ad_product_reward.destroy();
                ad_product_reward = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a network from the names that remain. With two or more, AdCreator chooses, given the
     * configured video reward ad type, "admob" and the remaining names. With exactly one, that
     * name is taken. With none, no ad is created and false is returned.
     */
    public boolean loadRewardAd(){
        try {
            String adUnitID = null;
            if(ad_formats!=null) {
                int ad_count = ad_formats.size();
                if (ad_count > 1) {
                    adUnitID = AdCreator.getDistributeFormat(SettingsV4.getInstance().getVideoRewardAdType(), "admob", ad_formats.toArray(new String[ad_formats.size()]));
                } else if (ad_count > 0) {
                    adUnitID = ad_formats.get(0);
                }
            }
            if(adUnitID!=null){
                // The listener current at this call is the one handed to the ad. Returning true
                // means an ad was created, not that it has loaded.
                ad_product_reward = RewardAdProxy.adCreator_videoreward01(adUnitID).create(this, listener);
                return true;
            }
        } catch(Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
        return false;
    }

    public void setListener(RewardAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Ten seconds to wait for the mission achievement before the error dialog is shown.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String RAKUTEN_MISSION_ID = "YOUR_VIDEOREWARD_RAKUTEN_MISSION_ID";
    private VideoAdProduct ad_product_interstitial;
    private DialogInterface.OnClickListener awardListener;

    /**
     * The day is split into four six-hour slots, 0 (0:00-5:59) to 3 (18:00-23:59).
     */
    public int getHourKey() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6;
    }

    public void loadAdInterstitial() {
        try {
            // When the application's adCrash flag is set, an empty creator is used instead of the
            // interstitial one. If create throws, the field keeps its earlier value.
            ad_product_interstitial = (MyApplication.getMyApplication().adCrash
                    ? new AdmobInterstitialCreator_empty() : new AdmobInterstitialCreator_videoreward()).create(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the Rakuten mission; when the achievement arrives the interstitial is shown. If it does
     * not arrive in time an error dialog is shown, and the listener runs when it is closed.
     */
    public void awardRakutenPoints(final DialogInterface.OnClickListener listener) {
        // awardListener also acts as a one-shot flag: whichever of the achievement callback or the
        // timeout runs first clears it, and the other then does nothing.
        awardListener = listener;
        RakutenReward.getInstance().setListener(new RakutenRewardListener() {
            @Override
            public void onUnclaimedAchievement(MissionAchievementData missionAchievementData) {
                // Only an achievement for this mission counts, and only before the timeout has
                // run. If no interstitial was created, nothing is shown and the caller's listener
                // is dropped without being called.
                if (RAKUTEN_MISSION_ID.equals(missionAchievementData.getAction()) && awardListener != null) {
                    awardListener = null;
                    if (ad_product_interstitial != null) {
                        ad_product_interstitial.show(handler, VideoRewardActivity.this);
                    }
                }
            }

            @Override
            public void onSDKStateChanged(Status status) {
            }

            @Override
            public void onUserUpdated(RakutenRewardUser user) {
            }
        });
        RakutenReward.getInstance().logAction(RAKUTEN_MISSION_ID);
        // The timeout runs on the handler. The caller's listener is attached to the error dialog,
        // so the caller still gets control once the user closes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (awardListener != null) {
                    SimpleDialogFragment dialog = new SimpleDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("cancel", false);
                    bundle.putString("title", MyApplication.getResourceString(R.string.error));
                    bundle.putString("message", MyApplication.getResourceString(R.string.mission_error));
                    dialog.setArguments(bundle);
                    dialog.setListener(awardListener);
                    awardListener = null;
                    DialogUtil.showDialogFragment(VideoRewardActivity.this, dialog);
                }
            }
        }, TIMEOUT_MILLIS);
    }
}
