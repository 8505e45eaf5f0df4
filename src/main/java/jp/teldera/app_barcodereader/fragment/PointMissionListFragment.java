/*
 * Builds the point-mission menu: five card grids (pickup, many, enquete, easy, bonus) filled from
 * a server status call, plus a banner area above them. onCreateView builds the grids and the
 * Handler, and each onResume runs dispPointMissionList. That method stores the status response in
 * the PointMissionManager singleton, sorts the stored items into the grids, starts count tasks
 * that patch single cards, and then runs dispBannerArea to pick a campaign, profile or random news
 * banner. Tapping a card goes through PointMissionListAdapterEventListener, which checks terms
 * agreement, may preload an interstitial ad and launches a mission screen through mGoLauncher.
 * GoCallback then refreshes the parent PointMissionFragment, switches tabs or reloads this list,
 * and shows the preloaded ad. The handler, ad_product_interstitial, imageCache and newsList are
 * shared across these callbacks.
 */
package jp.teldera.app_barcodereader.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.DLAppliActivity;
import jp.teldera.app_barcodereader.activity.EnqueteActivity;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.GFRewardsActivity;
import jp.teldera.app_barcodereader.activity.GMOResearchActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.MembershipCampaignActivity;
import jp.teldera.app_barcodereader.activity.OtokuActivity;
import jp.teldera.app_barcodereader.activity.PushOnActivity;
import jp.teldera.app_barcodereader.activity.SNSMissionActivity;
import jp.teldera.app_barcodereader.activity.ScanMissionActivity;
import jp.teldera.app_barcodereader.activity.SkyFlagActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.ad.VideoAdProxy;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.connect.dlappli.DLAppliCountTask;
import jp.teldera.app_barcodereader.connect.enquete.EnqueteCountTask;
import jp.teldera.app_barcodereader.connect.gmoresearch.GMOResearchCountTask;
import jp.teldera.app_barcodereader.connect.point.PointNewsTask;
import jp.teldera.app_barcodereader.connect.point.PointStatusTask;
import jp.teldera.app_barcodereader.connect.point.UserLoginCheckTask;
import jp.teldera.app_barcodereader.connect.snsmission.SNSMissionCountTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.DLAppliCountResponse;
import jp.teldera.app_barcodereader.model.json.response.EnqueteCountResponse;
import jp.teldera.app_barcodereader.model.json.response.GMOResearchCountResponse;
import jp.teldera.app_barcodereader.model.json.response.PointNewsResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionCountResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.PointMissionListAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.PlayTimeUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * handler is not declared in this class, so it comes from BaseFragment, as does replaceFragment;
 * every task here and every post back to the UI thread goes through that handler.
 */
public class PointMissionListFragment extends BaseFragment {
    /**
     * Root of the inflated layout; it is also used to look up the campaign point label in
     * dispBannerArea and is passed to MyApplication.cleanupView in onDestroyView.
     */
    @Nullable
    private ViewGroup baseLayout;
    /**
     * Holds both banner kinds; it is hidden at creation and then shown or hidden only by
     * dispBannerArea and the news-banner callbacks.
     */
    @Nullable
    private ViewGroup bannerArea;
    /**
     * Shared by the profile banner and the news banner; each of them replaces its image and its
     * click listener when it takes over the slot.
     */
    @Nullable
    private ImageView otherBannerImage;
    /**
     * News-banner bitmaps keyed by image URL. Entries are added on the OkHttp callback thread and
     * read on the UI thread; onDestroyView recycles and clears them.
     */
    private final HashMap<String, Bitmap> imageCache = new HashMap<>();

    /**
     * Set from the latest PointNewsTask response; selectNewsBanner draws a random entry from it.
     */
    private List<PointNewsResponse> newsList;
    /**
     * Visible from the start of dispPointMissionList until PointStatusTask reports success or
     * error.
     */
    private ProgressBar progressBar;
    /**
     * Each of the five areas wraps one grid and stays GONE until dispPointMissionList finds at
     * least one item for it.
     */
    @Nullable
    private ViewGroup pickupArea;
    @Nullable
    private ViewGroup manyArea;
    @Nullable
    private ViewGroup enqueteArea;
    @Nullable
    private ViewGroup easyArea;
    @Nullable
    private ViewGroup bonusArea;
    /**
     * Shown only when the manager holds mission 12; otherwise dispBannerArea hides it in favour of
     * otherBannerImage.
     */
    @Nullable
    private ViewGroup membershipcampaignBanner;
    /**
     * Each adapter gets its own listener instance, but all of them route taps to the same
     * onGoBtnClick; updateCustomItem may patch the same mission in both the pickup adapter and its
     * category adapter.
     */
    @Nullable
    private PointMissionListAdapter pickupMissionAdapter;
    @Nullable
    private PointMissionListAdapter manyMissionAdapter;
    @Nullable
    private PointMissionListAdapter enqueteMissionAdapter;
    @Nullable
    private PointMissionListAdapter easyMissionAdapter;
    @Nullable
    private PointMissionListAdapter bonusMissionAdapter;

    // インタースティシャル広告
    @Nullable
    private VideoAdProduct ad_product_interstitial;

    /**
     * Receives the Go button taps from every grid and maps a mission id to the screen it opens.
     */
    private class PointMissionListAdapterEventListener implements PointMissionListAdapter.PointMissionListEventListener {
        /**
         * Until the user has agreed to the point terms, a tap only asks MainActivity to show them
         * and returns, so no ad is loaded and nothing is launched. After that the ad is preloaded
         * first and the switch then picks the activity; ids without a case, such as 12, 16 and 17,
         * only reach loadAdInterstitial.
         */
        @Override
        public void onGoBtnClick(int missionId) {
            androidx.fragment.app.FragmentActivity activity = PointMissionListFragment.this.getActivity();
            // If the host is not MainActivity, the tap is dropped without any feedback.
            if (!SettingsV4.getInstance().getPointMissionAgree()) {
                // 初回のみ規約に同意
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showSolvvyPointTos(false);
                }
                return;
            }

            // Runs before the launch so the ad is ready when GoCallback receives the result; only
            // ids 1 and 2 create one.
            loadAdInterstitial(missionId);

            IconitStackIntent intent = IconitStackIntent.createIntent(activity);
            // Ids 1 and 7 both open ScanMissionActivity. Ids 6, 10, 13, 14 and 18 all open
            // SNSMissionActivity: the first four tell it apart with the "type" extra ("x",
            // "instagram", "wellfyx", "wellfyinstagram"), and 18 sends no extra.
            switch (missionId) {
                case 1:
                case 7:
                    // Each case records a view-count log under its own key before launching; cases
                    // 13 and 14 record nothing.
                    LogManager.getInstance().addLogByViewCounts("Point_Scan", "", true);
                    intent.setCallActivity(new ActivityInformation(ScanMissionActivity.class));
                    intent.setupForCallActivity();
                    // Going through mGoLauncher is what makes GoCallback run when the mission
                    // screen returns.
                    mGoLauncher.launch(intent);
                    break;
                case 2:
                    LogManager.getInstance().addLogByViewCounts("Point_Otoku", "", true);
                    intent.setCallActivity(new ActivityInformation(OtokuActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 3:
                    LogManager.getInstance().addLogByViewCounts("Point_Enquete", "", true);

                    intent.setCallActivity(new ActivityInformation(EnqueteActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 4:
                    LogManager.getInstance().addLogByViewCounts("Point_GMOResearch", "", true);

                    intent.setCallActivity(new ActivityInformation(GMOResearchActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 5:
                    LogManager.getInstance().addLogByViewCounts("Point_DLAppli", "", true);

                    intent.setCallActivity(new ActivityInformation(DLAppliActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 6:
                    LogManager.getInstance().addLogByViewCounts("Point_SNS", "", true);

                    intent.setCallActivity(new ActivityInformation(SNSMissionActivity.class));
                    intent.setupForCallActivity();
                    intent.putExtra("type", "x");
                    mGoLauncher.launch(intent);
                    break;
                case 8:
                    LogManager.getInstance().addLogByViewCounts("Point_VideoReward", "", true);

                    intent.setCallActivity(new ActivityInformation(VideoRewardActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 9:
                    LogManager.getInstance().addLogByViewCounts("Point_PushNotification", "", true);

                    intent.setCallActivity(new ActivityInformation(PushOnActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 10:
                    LogManager.getInstance().addLogByViewCounts("Point_SNSInstagram", "", true);

                    intent.setCallActivity(new ActivityInformation(SNSMissionActivity.class));
                    intent.setupForCallActivity();
                    intent.putExtra("type", "instagram");
                    mGoLauncher.launch(intent);
                    break;
                case 11:
                    LogManager.getInstance().addLogByViewCounts("Point_PlayTime", "", true);
                    // Play-time does not use mGoLauncher, so GoCallback never runs for it; its
                    // listener refreshes the parent directly when the offer screen closes.
                    PlayTimeUtil.launch(getActivity(), handler, new PlayTimeUtil.PlayTimeLaunchListener() {
                        @Override
                        public void onOpened() {

                        }

                        @Override
                        public void onClosed() {
                            // requireParentFragment throws if this fragment is not nested in a
                            // parent, so this path assumes it is hosted as a child fragment.
                            Fragment fragment = requireParentFragment();
                            if (fragment instanceof PointMissionFragment) {
                                PointMissionFragment f = (PointMissionFragment) fragment;
                                // Same refresh sequence as the RESULT_OK path in GoCallback: both
                                // update flags are set, then displayPointInfo redraws the point
                                // info.
                                f.setUpdateHistory(true);
                                f.setUpdateHolding(true);
                                f.displayPointInfo();
                            }
                        }

                        @Override
                        public void onError() {
                            // Uses the same title and message as the status-load failure in
                            // dispPointMissionList.
                            showDialog(R.string.error, R.string.failed_connect, null);
                        }
                    });
                    break;
                case 13:
                    intent.setCallActivity(new ActivityInformation(SNSMissionActivity.class));
                    intent.setupForCallActivity();
                    intent.putExtra("type", "wellfyx");
                    mGoLauncher.launch(intent);
                    break;
                case 14:
                    intent.setCallActivity(new ActivityInformation(SNSMissionActivity.class));
                    intent.setupForCallActivity();
                    intent.putExtra("type", "wellfyinstagram");
                    mGoLauncher.launch(intent);
                    break;
                case 15: // GFRewards
                    LogManager.getInstance().addLogByViewCounts("Point_GFRewards", "", true);

                    intent.setCallActivity(new ActivityInformation(GFRewardsActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 18:
                    LogManager.getInstance().addLogByViewCounts("Point_SNS2", "", true);

                    intent.setCallActivity(new ActivityInformation(SNSMissionActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
                case 19: // skyflag
                    LogManager.getInstance().addLogByViewCounts("Point_SkyFlag", "", true);

                    intent.setCallActivity(new ActivityInformation(SkyFlagActivity.class));
                    intent.setupForCallActivity();
                    mGoLauncher.launch(intent);
                    break;
            }
        }
    }

    /**
     * Registered in a field initializer, so registration happens at construction, before the
     * fragment is created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> mGoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GoCallback());
    /**
     * Handles the return from every screen launched through mGoLauncher: the mission screens and
     * the membership campaign.
     */
    private class GoCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            // If the fragment is already detached, the result is ignored and the pending ad stays
            // unused.
            androidx.fragment.app.FragmentActivity activity_ = getActivity();
            if (activity_ == null) {
                return;
            }

            // Without result data the defaults apply: no tab switch and no move.
            int selectTab = 0;
            String move = null;
            Intent data = activityResult.getData();
            if (data != null) {
                selectTab = data.getIntExtra("select", 0);
                move = data.getStringExtra("move");
            }

            // タブを切り替え
            if ("camera".equals(move)) {
                // A "camera" move switches MainActivity to the camera tab and returns before the
                // result code is checked and before the interstitial block, so neither a refresh
                // nor an ad happens.
                if (activity_ instanceof MainActivity) {
                    MainActivity activity = (MainActivity) activity_;
                    activity.updateFragment(R.id.tab_camera, true);
                }
                return;
            }

            // Only RESULT_OK refreshes. Example: OK with select=2 makes the parent switch to tab
            // 2, raises its list-update flag one second later and returns without showing the ad;
            // OK with select=0 reloads this list instead and then falls through to the ad.
            if (activityResult != null && activityResult.getResultCode() == FragmentActivity.RESULT_OK) {
                Fragment fragment = requireParentFragment();
                if (fragment instanceof PointMissionFragment) {
                    PointMissionFragment f = (PointMissionFragment) fragment;
                    f.setUpdateHistory(true);
                    f.setUpdateHolding(true);
                    f.displayPointInfo();
                    if (selectTab > 0) {
                        f.tabSelect(selectTab);
                        if (handler != null) {
                            // The flag is set through a delayed post on the handler rather than at
                            // once; f is captured by the Runnable.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    f.setUpdateList(true);
                                }
                            }, 1000);
                        }
                        // Returning here skips the interstitial for results that change tabs.
                        return;
                    } else {
                        dispPointMissionList();
                    }
                }
            }

            // インタースティシャル広告を表示
            if (ad_product_interstitial != null) {
                // The ad is shown once and the field cleared, so a later result cannot show it
                // again and onDestroyView does not destroy an ad already handed off.
                ad_product_interstitial.show(handler, PointMissionListFragment.this.getActivity());
                ad_product_interstitial = null;
            }
        }
    }

    /**
     * All five grids are set up the same way: the area is hidden, the grid gets 3 columns and its
     * own adapter and listener. The Handler is created last and is used by every later task and
     * post.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_pointmission_menu, container, false);

        // The banner views are looked up once here; dispBannerArea and the news callbacks only
        // toggle their visibility and listeners.
        bannerArea = baseLayout.findViewById(R.id.banner_area);
        membershipcampaignBanner = baseLayout.findViewById(R.id.membershipcampaign_banner);
        otherBannerImage = baseLayout.findViewById(R.id.banner);

        // ピックアップ
        pickupArea = baseLayout.findViewById(R.id.pickup_area);
        manyArea = baseLayout.findViewById(R.id.many_area);
        enqueteArea = baseLayout.findViewById(R.id.enquete_area);
        easyArea = baseLayout.findViewById(R.id.easy_area);
        bonusArea = baseLayout.findViewById(R.id.bonus_area);
        // プログレスバー
        progressBar = baseLayout.findViewById(R.id.progressBar);

        // Hidden until dispBannerArea decides which banner, if any, to show.
        bannerArea.setVisibility(View.GONE);

        pickupArea.setVisibility(View.GONE);
        RecyclerView pickupList = baseLayout.findViewById(R.id.pickup_list);
        // Three cards per row; a group of 7 items fills rows of 3, 3 and 1.
        pickupList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        pickupMissionAdapter = new PointMissionListAdapter(new PointMissionListAdapterEventListener());
        pickupList.setAdapter(pickupMissionAdapter);

        manyArea.setVisibility(View.GONE);
        RecyclerView manyList = baseLayout.findViewById(R.id.many_list);
        manyList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        manyMissionAdapter = new PointMissionListAdapter(new PointMissionListAdapterEventListener());
        manyList.setAdapter(manyMissionAdapter);

        enqueteArea.setVisibility(View.GONE);
        RecyclerView enqueteList = baseLayout.findViewById(R.id.enquete_list);
        enqueteList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        enqueteMissionAdapter = new PointMissionListAdapter(new PointMissionListAdapterEventListener());
        enqueteList.setAdapter(enqueteMissionAdapter);

        easyArea.setVisibility(View.GONE);
        RecyclerView easyList = baseLayout.findViewById(R.id.easy_list);
        easyList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        easyMissionAdapter = new PointMissionListAdapter(new PointMissionListAdapterEventListener());
        easyList.setAdapter(easyMissionAdapter);

        bonusArea.setVisibility(View.GONE);
        RecyclerView bonusList = baseLayout.findViewById(R.id.bonus_list);
        bonusList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bonusMissionAdapter = new PointMissionListAdapter(new PointMissionListAdapterEventListener());
        bonusList.setAdapter(bonusMissionAdapter);

        // The no-argument Handler binds to the looper of the calling thread, which here is the UI
        // thread, so posts from OkHttp callbacks land on the UI thread.
        handler = new Handler();
        return baseLayout;
    }

    /**
     * Every resume, including the return from a mission screen, reloads the list from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        dispPointMissionList();
    }

    /**
     * Cleanup mirrors onCreateView: the play-time helper, the cached bitmaps, the pending ad and
     * finally the view tree.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PlayTimeUtil.destroy();

        // Recycled bitmaps can no longer be drawn, so the map is cleared as well and a recreated
        // view downloads the images again.
        for (Bitmap b : imageCache.values()) {
            if (b != null) {
                b.recycle();
            }
        }
        imageCache.clear();

        // インタースティシャルの後始末
        if (this.ad_product_interstitial != null) {
            // Errors from destroy are only printed; the field is reset only when destroy returns
            // normally.
            try {
                ad_product_interstitial.destroy();
                ad_product_interstitial = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Does nothing when there is no Context, which means the fragment is detached. On success it
     * rebuilds all grids from the manager, starts the count tasks, picks a banner and updates the
     * parent's flags; on error it shows a dialog and leaves the grids as they were.
     */
    private void dispPointMissionList() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Shown before the task starts and hidden in both onPostExecute and onError.
        progressBar.setVisibility(View.VISIBLE);

        PointStatusTask pointStatusTask = new PointStatusTask(handler, new PointStatusTask.Listener() {
            @Override
            public void onPostExecute(PointStatusResponse[] pointStatusResponseList) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // The response is stored with the current time and saved, and the grids are
                    // then built from what the manager returns, not from the raw array. If
                    // getMissionList returns null, the grids keep their old content but the banner
                    // and the parent are still updated.
                    PointMissionManager.getInstance().setMissionList(context, new Date(), pointStatusResponseList);
                    PointMissionManager.getInstance().save();

                    List<PointMissionListItem> missionList = PointMissionManager.getInstance().getMissionList();
                    if (missionList != null) {
                        // ピックアップ
                        ArrayList<PointMissionListItem> pickupList = new ArrayList<>();
                        ArrayList<PointMissionListItem> manyList = new ArrayList<>();
                        ArrayList<PointMissionListItem> enqueteList = new ArrayList<>();
                        ArrayList<PointMissionListItem> easyList = new ArrayList<>();
                        ArrayList<PointMissionListItem> bonusList = new ArrayList<>();
                        for (PointMissionListItem missionItem : missionList) {
                            // Ids 12 and 7 never get a card; 12 is shown instead as the banner by
                            // dispBannerArea.
                            if (missionItem.getMissionId() == 12 || missionItem.getMissionId() == 7) {
                                // メンバーシップキャンペーン除外
                                continue;
                            }

                            // Pickup is not exclusive: a pickup item is also added to its category
                            // grid, so it can appear twice.
                            if (missionItem.isPickup()) {
                                pickupList.add(missionItem);
                            }

                            // An item whose category is none of these four constants appears only
                            // in the pickup grid, if at all.
                            switch (missionItem.getCategory()) {
                                case MANY:
                                    manyList.add(missionItem);
                                    break;
                                case ENQUETE:
                                    enqueteList.add(missionItem);
                                    break;
                                case EASY:
                                    easyList.add(missionItem);
                                    break;
                                case BONUS:
                                    bonusList.add(missionItem);
                                    break;
                            }
                        }

                        // ピックアップ
                        if (pickupList.isEmpty()) {
                            // An area's adapter list is replaced only when the group is non-empty;
                            // an empty group just hides the area and leaves the adapter's old list
                            // in place.
                            pickupArea.setVisibility(View.GONE);
                        } else {
                            pickupArea.setVisibility(View.VISIBLE);
                            pickupMissionAdapter.setList(pickupList);
                        }
                        if (manyList.isEmpty()) {
                            manyArea.setVisibility(View.GONE);
                        } else {
                            manyArea.setVisibility(View.VISIBLE);
                            manyMissionAdapter.setList(manyList);
                        }
                        if (enqueteList.isEmpty()) {
                            enqueteArea.setVisibility(View.GONE);
                        } else {
                            enqueteArea.setVisibility(View.VISIBLE);
                            enqueteMissionAdapter.setList(enqueteList);
                        }
                        if (easyList.isEmpty()) {
                            easyArea.setVisibility(View.GONE);
                        } else {
                            easyArea.setVisibility(View.VISIBLE);
                            easyMissionAdapter.setList(easyList);
                        }
                        if (bonusList.isEmpty()) {
                            bonusArea.setVisibility(View.GONE);
                        } else {
                            bonusArea.setVisibility(View.VISIBLE);
                            bonusMissionAdapter.setList(bonusList);
                        }

                        // After the grids are filled, up to four independent count tasks run, one
                        // each for missions 4, 3, 5 and 18, but only if the manager knows the
                        // mission. A card is patched only when the response result is "OK"; errors
                        // are ignored, so the card keeps its default values.
                        PointMissionListItem gmoResearchMissionItem = PointMissionManager.getInstance().getMissionInfo(4);
                        if (gmoResearchMissionItem != null) {
                            GMOResearchCountTask task = new GMOResearchCountTask(handler, new GMOResearchCountTask.Listener() {
                                @Override
                                public void onPostExecute(GMOResearchCountResponse response) {
                                    try {
                                        if ("OK".equals(response.result)) {
                                            // GMO research passes its opens count and maxpoints
                                            // unchanged.
                                            updateCustomItem(gmoResearchMissionItem, response.opens, response.maxpoints);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    // NOP
                                }
                            });
                            task.execute(context);
                        }

                        PointMissionListItem enqueteMissionItem = PointMissionManager.getInstance().getMissionInfo(3);
                        if (enqueteMissionItem != null) {
                            EnqueteCountTask task = new EnqueteCountTask(handler, new EnqueteCountTask.Listener() {
                                @Override
                                public void onPostExecute(EnqueteCountResponse response) {
                                    try {
                                        if ("OK".equals(response.result)) {
                                            // Enquete has no count in its response, so the count
                                            // is fixed at 1.
                                            updateCustomItem(enqueteMissionItem, 1, response.maxpoints);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    // NOP
                                }
                            });
                            task.execute(context);
                        }

                        PointMissionListItem dlappliMissionItem = PointMissionManager.getInstance().getMissionInfo(5);
                        if (dlappliMissionItem != null) {
                            DLAppliCountTask task = new DLAppliCountTask(handler, new DLAppliCountTask.Listener() {
                                @Override
                                public void onPostExecute(DLAppliCountResponse response) {
                                    try {
                                        if ("OK".equals(response.result)) {
                                            // The app-download maxpoints is scaled by 100 before
                                            // it reaches the card: maxpoints 5 is shown as value
                                            // 500.
                                            updateCustomItem(dlappliMissionItem, response.enables, response.maxpoints * 100);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    // NOP
                                }
                            });
                            task.execute(context);
                        }

                        PointMissionListItem snsMissionItem = PointMissionManager.getInstance().getMissionInfo(18);
                        if (snsMissionItem != null) {
                            SNSMissionCountTask task = new SNSMissionCountTask(handler, new SNSMissionCountTask.Listener() {
                                @Override
                                public void onPostExecute(SNSMissionCountResponse response) {
                                    try {
                                        if ("OK".equals(response.result)) {
                                            updateCustomItem(snsMissionItem, response.enables, response.maxpoints);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    // NOP
                                }
                            });
                            task.execute(context);
                        }
                    }

                    // Runs whether or not the mission list was null, and without waiting for the
                    // count tasks.
                    dispBannerArea();

                    // The parent's list-update flag is cleared because the list has just been
                    // reloaded; its points are redrawn only if doUpdatePoints says so.
                    // requireParentFragment throwing here is caught by the surrounding try.
                    Fragment f = requireParentFragment();
                    if (f instanceof PointMissionFragment) {
                        ((PointMissionFragment) f).setUpdateList(false);
                        if (((PointMissionFragment)f).doUpdatePoints()) {
                            ((PointMissionFragment) f).displayPointInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the grids keep their previous contents; only the progress bar is hidden
            // and the error dialog shown.
            @Override
            public void onError() {
                try {
                    progressBar.setVisibility(View.GONE);
                    showDialog(R.string.error, R.string.failed_connect, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Passes count and value to the pickup adapter when the item is a pickup, and also to
            // its category adapter, so both copies of the card match.
            private void updateCustomItem(PointMissionListItem item, int count, int value) {
                try {
                    if (item == null) {
                        return;
                    }
                    if (item.isPickup()) {
                        pickupMissionAdapter.setCustom(item.getMissionId(), count, value);
                    }

                    switch (item.getCategory()) {
                        case MANY:
                            manyMissionAdapter.setCustom(item.getMissionId(), count, value);
                            break;
                        case ENQUETE:
                            enqueteMissionAdapter.setCustom(item.getMissionId(), count, value);
                            break;
                        case EASY:
                            easyMissionAdapter.setCustom(item.getMissionId(), count, value);
                            break;
                        case BONUS:
                            bonusMissionAdapter.setCustom(item.getMissionId(), count, value);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pointStatusTask.execute(context);
    }

    /**
     * Picks one of three banners. If mission 12 exists, the campaign banner always wins. Otherwise
     * a login check decides: success or an error leads to a random news banner, while a false
     * result shows a fixed profile banner.
     */
    private void dispBannerArea() {
        // 会員登録キャンペーンがある時は無条件でそれを表示
        PointMissionListItem item = PointMissionManager.getInstance().getMissionInfo(12);
        if (item != null) {
            // バナー表示する
            bannerArea.setVisibility(View.VISIBLE);
            membershipcampaignBanner.setVisibility(View.VISIBLE);
            otherBannerImage.setVisibility(View.GONE);
            ((TextView)baseLayout.findViewById(R.id.membershipcampaign_point_value)).setText(NumberFormat.getInstance().format(item.getPoints()));
            membershipcampaignBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                        intent.setCallActivity(new ActivityInformation(MembershipCampaignActivity.class));
                        intent.setupForCallActivity();
                        // Launched through mGoLauncher, so GoCallback refreshes the parent when
                        // the campaign screen returns RESULT_OK.
                        mGoLauncher.launch(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        // Runs only when there is no campaign; the UI changes happen in the callback on the
        // handler.
        UserLoginCheckTask task = new UserLoginCheckTask(handler, new UserLoginCheckTask.Listener() {
            @Override
            public void onPostExecute(boolean isSuccess) {
                try {
                    if (isSuccess) {
                        refreshNewsList();
                    } else {
                        // A false result shows the bundled profile banner in the same slot the
                        // news banner uses, with the campaign banner hidden.
                        bannerArea.setVisibility(View.VISIBLE);
                        membershipcampaignBanner.setVisibility(View.GONE);
                        otherBannerImage.setVisibility(View.VISIBLE);
                        otherBannerImage.setImageResource(R.mipmap.solvvypoint_banner_myprofile);
                        otherBannerImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle args = new Bundle();
                                    // The profile request's URL and POST body are passed as
                                    // fragment arguments, and the page opens in-app through
                                    // replaceFragment instead of starting a new activity.
                                    WebUIConnector.WebUIRequest request = WebUIConnector.createAccountProfileRequest();
                                    args.putString("url", request.url);
                                    args.putBoolean("nav", false);
                                    args.putString("post", request.post);
                                    args.putBoolean("fromTab", true);
                                    replaceFragment(new WebViewFragment(), "test", true, args);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // An error in the login check is treated like a logged-in user, so the news banner
                // is tried rather than the profile banner.
                refreshNewsList();
            }
        });
        task.execute();
    }

    /**
     * Fetches the news list, chooses one entry at random and shows its image as the banner. A null
     * or empty list, a failed download or an undecodable image all end with the banner area
     * hidden.
     */
    private void refreshNewsList() {
        PointNewsTask task = new PointNewsTask(handler, new PointNewsTask.Listener() {
            @Override
            public void onPostExecute(PointNewsResponse[] pointNewsResponseList) {
                try {
                    if (pointNewsResponseList != null && pointNewsResponseList.length > 0) {
                        newsList = Arrays.asList(pointNewsResponseList);
                        selectNewsBanner();
                    } else {
                        // Reuses onError so an empty response hides the banner the same way a
                        // failed request does.
                        onError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    bannerArea.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void selectNewsBanner() {
                try {
                    if (newsList == null || newsList.isEmpty()) {
                        bannerArea.setVisibility(View.GONE);
                        return;
                    }
                    // Picks a uniform random index: a list of 3 yields index 0, 1 or 2.
                    PointNewsResponse res = newsList.get(new Random().nextInt(newsList.size()));
                    if (res == null) {
                        newsList.remove(res);
                        selectNewsBanner();
                        return;
                    }

                    // A cache hit shows the banner at once without a network call.
                    Bitmap bitmap = imageCache.get(res.image);
                    if (bitmap != null) {
                        dispNewsBanner(res, bitmap);
                        return;
                    }

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().
                            url(res.image).
                            get().
                            build();
                    // OkHttp calls these callbacks on a background thread, so all view changes are
                    // posted to the handler, while the cache put happens on that background
                    // thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            byte[] response_data = null;
                            // try-with-resources closes the body; a read error leaves
                            // response_data null and ends in onFailure.
                            try (ResponseBody body = response.body()) {
                                response_data = body != null ? body.bytes() : null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (response_data != null) {
                                // decodeByteArray returns null when the bytes are not an image it
                                // can decode, and that case is routed to onFailure.
                                final Bitmap bitmap = BitmapFactory.decodeByteArray(response_data, 0, response_data.length);
                                if (bitmap != null) {
                                    imageCache.put(res.image, bitmap);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dispNewsBanner(res, bitmap);
                                        }
                                    });
                                } else {
                                    // Bitmapが作製出来なかった時
                                    onFailure(call, new IOException("response bitmap is null"));
                                }
                            } else {
                                // bodyがnullの時
                                onFailure(call, new IOException("response data is null"));
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Hides the banner on the UI thread; the area's previous contents stay
                            // hidden until the next dispBannerArea run.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        bannerArea.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Shows the news image, hides the campaign banner and points the click at the entry's
            // url; a null entry or bitmap hides the whole area instead.
            private void dispNewsBanner(PointNewsResponse res, Bitmap bitmap) {
                try {
                    if (res == null || bitmap == null) {
                        bannerArea.setVisibility(View.GONE);
                        return;
                    }

                    bannerArea.setVisibility(View.VISIBLE);
                    membershipcampaignBanner.setVisibility(View.GONE);
                    otherBannerImage.setVisibility(View.VISIBLE);
                    otherBannerImage.setImageBitmap(bitmap);
                    otherBannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showWebViewActivity(res.url);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    /**
     * A null url is ignored. The url is wrapped in an Action of type "webview" and passed as the
     * "action" extra; the activity is started directly, not through mGoLauncher, so GoCallback
     * does not run when it closes.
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

        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    /**
     * Resolves both string resource ids and delegates to the String overload.
     */
    private void showDialog(int messageId1, int messageId2, final DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(messageId1), MyApplication.getResourceString(messageId2), listener);
    }

    /**
     * Builds a SimpleDialogFragment with "cancel" set to false plus the title and message.
     * getActivity() is cast to the app's own FragmentActivity class, so the host must be that
     * class.
     */
    private void showDialog(String title, String message, final DialogInterface.OnClickListener listener) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setListener(listener);
        DialogUtil.showDialogFragment((FragmentActivity) getActivity(), dialog);
    }

    // インタースティシャル
    private void loadAdInterstitial(int missionId) {
        // Only ids 1 and 2 create an ad; for any other id the field is left as it was. A creation
        // error is printed and also leaves the field unchanged.
        switch (missionId) {
            case 1:
                try {
                    ad_product_interstitial = VideoAdProxy.adCreator_scanmission_back().create(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                try {
                    ad_product_interstitial = VideoAdProxy.adCreator_otoku_back().create(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
