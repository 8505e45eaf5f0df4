/*
 * Builds the scan mission screen from two missions held by PointMissionManager, ids 1 and 7. It
 * shows one points value, plus a stamp grid and a notice, formatted with that mission's max, for
 * each mission that exists. The action button is enabled when either mission still has actions
 * left today, and it closes the screen returning "move" = "camera" to the caller. An ad is loaded
 * by a posted task after the layout is built and follows the fragment's resume, pause and
 * destroy-view calls.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.ui.adapter.ScanMissionStampListAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;

// ScanMissionFragment画面
public class ScanMissionFragment extends BaseFragment
{
	private ViewGroup baseLayout;
    
    // 広告プロダクト
    private AdProduct ad_product;
    
    public ScanMissionFragment() {
	}
	
	/**
     * onCreateView
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // メインアクティビティの設定
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity mainActivity = (BaseFragmentActivity)activity;
            mainActivity.setActionBarIconClickable(true);
            mainActivity.setActionBarMenuVisible(View.GONE);
            mainActivity.setActionBarFunctionButtonVisible(View.GONE);
            mainActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            mainActivity.setActionbarHelpButtonVisible(View.GONE);
        }
        
		// UIセットアップ
        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_scanmission, container, false);
        TextView pointsText = baseLayout.findViewById(R.id.points_value);
        ViewGroup stampArea = baseLayout.findViewById(R.id.stamp_area);
        TextView notice = baseLayout.findViewById(R.id.notice);
        TextView scanplusmissionMsg = baseLayout.findViewById(R.id.scanplusmission_msg);
        ViewGroup plusStampArea = baseLayout.findViewById(R.id.plusstamp_area);
        TextView plusNotice = baseLayout.findViewById(R.id.plus_notice);

        Button actionBtn = baseLayout.findViewById(R.id.actionBtn);

        PointMissionManager manager = PointMissionManager.getInstance();
        PointMissionListItem mission = manager.getMissionInfo(1L);
        PointMissionListItem plus_mission = manager.getMissionInfo(7L);
        // Points come from mission 1 when it exists, else from mission 7, else stay 0. When both
        // exist, only mission 1's value is shown.
        int points = 0;
        if (mission != null) {
            points = mission.getPoints();
        } else if (plus_mission != null) {
            points = plus_mission.getPoints();
        }

        // ポイント数を表示
        NumberFormat format = NumberFormat.getNumberInstance();
        pointsText.setText(format.format(points));

        // Set to true by any mission present with fewer actions today than its max; stays false
        // when both are missing or both are used up.
        boolean acitonEnable = false;

        // Without mission 1, its stamp area and notice are hidden.
        if (mission == null) {
            stampArea.setVisibility(View.GONE);
            notice.setVisibility(View.GONE);
        } else {
            // スタンプリスト設定
            stampArea.setVisibility(View.VISIBLE);
            int count = PointMissionManager.getInstance().countMissionAction(new Date(), 1L);
            int max = mission.getMax();
            if (count < max) acitonEnable = true;
            // One entry per allowed action, all 0; the first count entries are then set to 1 and a
            // trailing 2 is added. For example, max 3 and count 1 give [1, 0, 0, 2].
            ArrayList<Integer> items = new ArrayList<>(Collections.nCopies(max, 0));
            for (int i = 0; i < count; i++) {
                items.set(i, 1);
            }
            items.add(2);

            RecyclerView recyclerView = baseLayout.findViewById(R.id.stampList);
            // Columns are capped at 4. Because of the trailing 2, the list never has fewer than
            // one item, so the span count is at least 1.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), Math.min(items.size(), 4));
            recyclerView.setLayoutManager(layoutManager);
            // The first constructor argument is 0 for this list and 1 for the mission 7 list.
            ScanMissionStampListAdapter adapter = new ScanMissionStampListAdapter(0, items);
            recyclerView.setAdapter(adapter);

            // 注意文設定
            String text = MyApplication.getResourceString(R.string.pointmission_notice);
            // A null string hides the notice; otherwise its format placeholder is filled with the
            // mission's max in the default locale.
            if (text == null) {
                notice.setVisibility(View.GONE);
            } else {
                notice.setVisibility(View.VISIBLE);
                notice.setText(String.format(Locale.getDefault(), text, mission.getMax()));
            }
        }

        if (plus_mission == null) {
            plusStampArea.setVisibility(View.GONE);
            plusNotice.setVisibility(View.GONE);
        } else {
            // メッセージ文設定
            plusStampArea.setVisibility(View.VISIBLE);
            // The message is filled with mission 7's points, and a null string hides it.
            String text = MyApplication.getResourceString(R.string.scanplusmission_msg);
            if (text == null) {
                scanplusmissionMsg.setVisibility(View.GONE);
            } else {
                scanplusmissionMsg.setVisibility(View.VISIBLE);
                scanplusmissionMsg.setText(String.format(Locale.getDefault(), text, plus_mission.getPoints()));
            }

            // スタンプリスト設定
            int count = PointMissionManager.getInstance().countMissionAction(new Date(), 7L);
            int max = plus_mission.getMax();
            if (count < max) acitonEnable = true;
            // Same filling as for mission 1, but with no trailing entry and up to 5 columns. For
            // example, max 2 and count 2 give [1, 1] in two columns.
            ArrayList<Integer> items = new ArrayList<>(Collections.nCopies(max, 0));
            for (int i = 0; i < count; i++) {
                items.set(i, 1);
            }

            RecyclerView recyclerView = baseLayout.findViewById(R.id.plusstampList);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), Math.min(items.size(), 5));
            recyclerView.setLayoutManager(layoutManager);
            ScanMissionStampListAdapter adapter = new ScanMissionStampListAdapter(1, items);
            recyclerView.setAdapter(adapter);

            // 注意文設定
            String noticeText = MyApplication.getResourceString(R.string.pointmission_notice);
            // Uses the same notice string as mission 1, filled with mission 7's max.
            if (noticeText == null) {
                plusNotice.setVisibility(View.GONE);
            } else {
                plusNotice.setVisibility(View.VISIBLE);
                plusNotice.setText(String.format(Locale.getDefault(), noticeText, plus_mission.getMax()));
            }
        }

        // ボタンイベント設定
        actionBtn.setEnabled(acitonEnable);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the activity at click time, so a detached fragment does nothing.
                Activity activity = getActivity();
                if (activity != null) {
                    Intent data = new Intent();
                    data.putExtra("move", "camera");
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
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
            mainActivity.setActionBarCaption(MyApplication.getResourceString(R.string.scanmission_name));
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

    //　広告遅延ロード
    private void loadAdDelay() {
        try {
            // SCANミッション広告ロード
            ad_product =  AdProxy.adCreator_scanmission().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }
}
