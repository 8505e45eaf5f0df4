/*
 * Shows a video reward screen with no start area: the hour options, a link to the detail web page,
 * and a banner ad. It has no rewarded-video logic. onCreateView binds the views, checks the hour
 * radio button and, unless ads are deleted, posts loadAdDelay to the handler. The lifecycle
 * methods then resume, pause and detach that banner.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class VideoRewardOverFragment extends BaseFragment {
	private ViewGroup baseLayout;

	private ViewGroup adArea;
	/**
	 * Set by loadAdDelay. It is null when ads are deleted or before the posted job has run, hence
	 * the null checks in onResume and onPause.
	 */
	private AdProduct ad_product;

	private Button detailBtn;

	//アクティビティ生成時
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseActivity = (BaseFragmentActivity)	activity;
			baseActivity.setActionBarMenuVisible(View.GONE);
			baseActivity.setActionBarFunctionButtonVisible(View.GONE);
		}

		//XMLレイアウトからのビュー展開
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_videoreward_over, container, false);

		//XMLレイアウトと内部コントロールばの関連付け
		detailBtn = (Button) baseLayout.findViewById(R.id.detailBtn);

		// Keys 0 to 3 check the matching radio button. Any other key, or a host that is not
		// VideoRewardActivity, checks none of them here.
		if(activity instanceof VideoRewardActivity) {
			int hourKey = ((VideoRewardActivity) activity).getHourKey();
			switch(hourKey) {
				case 0:
					((RadioButton)baseLayout.findViewById(R.id.time0)).setChecked(true);
					break;
				case 1:
					((RadioButton)baseLayout.findViewById(R.id.time1)).setChecked(true);
					break;
				case 2:
					((RadioButton)baseLayout.findViewById(R.id.time2)).setChecked(true);
					break;
				case 3:
					((RadioButton)baseLayout.findViewById(R.id.time3)).setChecked(true);
					break;
			}
		}

		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showWebViewActivity(ConnectConfig.URL_VIDEOREWARD_DETAIL);
			}
		});

		//ハンドラ初期化
		handler = new Handler();

		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		// With the delete-ad flag set, the area is hidden and no ad job is posted, so ad_product
		// stays null.
		if(SettingsV4.getInstance().getDeleteAdFlag()){
			//広告削除フラグが立っている場合は広告エリア無し
			adArea.setVisibility(View.GONE);
		} else {
			//広告のロード作業を登録→表示が遅れるので、handlerに登録
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}

		return baseLayout;
	}

	//画面再開時
	@Override
	public void onResume() {
		super.onResume();

		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
			baseActivity.setTitleBarVisible(View.VISIBLE);
			baseActivity.setActionBarCaption(MyApplication.getResourceString(R.string.home_videoreward));
		}

		//広告リジューム処理
		if(ad_product!=null) {
			try {
				ad_product.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//============================
	//画面ポーズ時
	//============================
	@Override
	public void onPause() {
		super.onPause();

		//広告ポーズ
		if(ad_product!=null) {
			try {
				ad_product.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	//============================
	//ビュー破棄
	//============================
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		//広告ビュー破棄
		try {
			// Removes the banner view from adArea before the layout is cleaned up. An exception
			// here is only printed.
			adArea.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//イメージビューアクを解放
		MyApplication.cleanupView(baseLayout);
	}

	/**
	 * WebViewActivity呼び出し処理
	 */
	private void showWebViewActivity(String assistantScannerStoreUrl) {
		// A null URL returns without starting anything.
		if(assistantScannerStoreUrl == null) {
			return;
		}

		//遷移先WebViewアクションの作成
		Params params = new Params();
		params.setData(assistantScannerStoreUrl);

		Action webviewAction = new Action();
		webviewAction.setType("webview");
		webviewAction.setParams(params);

		IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
		intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
		intent.putExtra("action", webviewAction);

		//起動
		intent.startActivity();
	}



	//広告ロード遅延
	private void loadAdDelay() {
		try {
			//広告再表示

			AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
			if (admobPreloadManager != null) {
				// Uses the confirm-screen unit type, the same one VideoRewardConfirmFragment
				// shows. It is resumed at once because onResume may already have passed while
				// ad_product was null.
				ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.VIDEOREWARD_CONFIRM); //動画リワード確認
				ad_product.intoView(adArea);
				//一応呼ぶ
				ad_product.resume();
			}
		} catch (Exception e) {
			LogUtil.e("VideoRewardOverFragment.loadAdDelay", e.toString());
		}

	}

}
