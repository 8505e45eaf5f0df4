/*
 * Runs the confirmation screen of the video reward mission. It shows a progress image whose level
 * is the saved watch count, a start area that plays an IronSource rewarded video, a link to a
 * detail web page, and a banner ad unless ads are deleted. onCreateView binds the views and posts
 * two deferred jobs to the handler: one attaches the banner and the other registers the
 * rewarded-video listener and starts IronSource. The listener's callbacks then drive the screen.
 * Availability enables the start area, each matching reward raises and saves the count, and a
 * count of five or more replaces this fragment with VideoRewardResultFragment.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class VideoRewardConfirmFragment extends BaseFragment {
	/**
	 * Placement name passed to showRewardedVideo. onAdRewarded counts a reward only when the
	 * placement's name equals this value, so both uses must stay identical.
	 */
	public static final String UNITID_REWARD = "動画ミッション";

	private ViewGroup baseLayout;

	private ViewGroup adArea;
	/**
	 * Banner product set by loadAdDelay. It stays null while ads are deleted or before the posted
	 * job has run, which is why onResume and onPause check it first.
	 */
	private AdProduct ad_product;

    private ImageView stateImage;
	private TextView actionText;
	private ViewGroup actionArea;
	private Button detailBtn;

	//アクティビティ生成時
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Hides the action bar menu and function button while this screen is shown. A host of any
		// other type is left as it is.
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseActivity = (BaseFragmentActivity)	activity;
			baseActivity.setActionBarMenuVisible(View.GONE);
			baseActivity.setActionBarFunctionButtonVisible(View.GONE);
		}

		//XMLレイアウトからのビュー展開
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_videoreward_confirm, container, false);

		//XMLレイアウトと内部コントロールばの関連付け
        stateImage = baseLayout.findViewById(R.id.state);
		actionText = baseLayout.findViewById(R.id.actionText);
		actionArea = baseLayout.findViewById(R.id.actionArea);
		detailBtn = baseLayout.findViewById(R.id.detailBtn);


		// Checks the radio button that matches the activity's hour key. Keys outside 0 to 3, or a
		// host that is not VideoRewardActivity, check none of them here.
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

		actionArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogManager.getInstance().addLogByViewCounts("VideoReward_Start_Tapped", "", true);

				if(actionArea!=null){
					// Disabled at once so repeated taps do not request several videos. It is
					// enabled again by onAdAvailable, by onAdClosed, or by onResume when a video
					// is ready.
					actionArea.setEnabled(false);
				}
				// If no video is ready, the tap only logs and disables the area. It stays disabled
				// until onAdAvailable or the next onResume finds a video.
				if(IronSource.isRewardedVideoAvailable() ) {
					IronSource.showRewardedVideo(UNITID_REWARD);
				}
			}
		});

		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showWebViewActivity(ConnectConfig.URL_VIDEOREWARD_DETAIL);
			}
		});

		//ハンドラ初期化
		handler = new Handler();

		adArea = baseLayout.findViewById(R.id.ad_area);
		// With the delete-ad flag set, the area is hidden and loadAdDelay is never posted, so
		// ad_product stays null for the life of this view.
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

		//広告のロード作業を登録→表示が遅れるので、handlerに登録
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadAdMovie();
			}
		});

		return baseLayout;
	}

	//画面再開時
	@Override
	public void onResume() {
		super.onResume();

		//IronSource
		IronSource.onResume(getActivity());

		LogUtil.s("VideoRewardConfirmFragment#onResume");

		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
			baseActivity.setTitleBarVisible(View.VISIBLE);
			baseActivity.setActionBarCaption(MyApplication.getResourceString(R.string.home_videoreward));
		}

		try {
			//画像レベル設定
			stateImage.setImageLevel(SettingsV4.getInstance().getVideoRewardActionCount());

			// Availability is rechecked on each resume, since a video may have loaded or been used
			// while the screen was away. The text and the enabled state both follow this check.
			if(IronSource.isRewardedVideoAvailable() ) {
				actionText.setText(R.string.videoreward_action);
				//ボタン有効
				actionArea.setEnabled(true);
			}else{
				actionText.setText(R.string.loading);
				//ボタン無効
				actionArea.setEnabled(false);
			}
        } catch (Exception e) {
			e.printStackTrace();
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

		IronSource.onPause(getActivity());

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
				// The confirm-screen unit is placed in adArea and resumed straight away, because
				// onResume may already have run while ad_product was still null.
				ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.VIDEOREWARD_CONFIRM); //動画リワード確認
				ad_product.intoView(adArea);
				//一応呼ぶ
				ad_product.resume();

				//広告読込
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.VIDEOREWARD_RESULT); //動画リワード結果
			}
		} catch (Exception e) {
			// Any failure, including a null product from the manager, is only logged and leaves
			// the screen without a banner.
			LogUtil.e("VideoRewardConfirmFragment.loadAdDelay", e.toString());
		}

	}

	private void loadAdMovie() {
		final String appkey = "YOUR_IRONSOURCE_APP_KEY";

		// The listener is set before IronSource.init is called at the end of this method, so it is
		// already in place when the SDK starts.
		IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
			@Override
			public void onAdAvailable(AdInfo adInfo) {
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdAvailable");
				//UIスレッド変更
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								actionText.setText(R.string.videoreward_action);
								//ボタン有効
								actionArea.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void onAdUnavailable() {
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdUnavailable");
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdOpened");
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdShowFailed: code=" + ironSourceError.getErrorCode() + ", msg=" + ironSourceError.getErrorMessage());
				// A failed show only pops up an error dialog. The start area stays disabled from
				// the tap until onResume or onAdAvailable enables it again.
				try {
					//ポップアップ
					final SimpleDialogFragment dialog = new SimpleDialogFragment();
					Bundle args = new Bundle();
					args.putString("title",
							MyApplication.getResourceString(R.string.error));
					args.putString("message",
							MyApplication.getResourceString(R.string.videoreward_error));
					dialog.setArguments(args);
					// The activity is cast to the app's own FragmentActivity class, not the
					// androidx type used elsewhere in this file. A failing cast is caught below
					// and printed.
					DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo) {
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdClicked");
			}

			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo) {
				// A reward with no placement is ignored and not counted.
				if(placement==null)return;

				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdRewarded: placement=" + placement.getPlacementName());
				try {
					// Rewards for any other placement name fall through uncounted.
					if(UNITID_REWARD.equals(placement.getPlacementName())) {
						//アクションカウントアップ
						int count = SettingsV4.getInstance().getVideoRewardActionCount() + 1;
						SettingsV4.getInstance().setVideoRewardActionCount(count);
						//即時保存

						SettingsV4.getInstance().save();

						// A stored 4 becomes 5 here and the result fragment replaces this one. A
						// count already at or above 5 also leads there.
						if(count>=5) {
							//結果画面へ遷移
							VideoRewardResultFragment videoRewardResultFragment = new VideoRewardResultFragment();
							replaceFragment(videoRewardResultFragment, null, false, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAdClosed(AdInfo adInfo) {
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdClosed");
				//UIスレッド変更
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// After the video closes, the image is redrawn from the saved
								// count, which onAdRewarded may just have raised. The start area
								// then follows whether another video is ready.
								stateImage.setImageLevel(SettingsV4.getInstance().getVideoRewardActionCount());
								if(IronSource.isRewardedVideoAvailable() ) {
									//文言変更
									actionText.setText(R.string.videoreward_action);
									//ボタン有効
									actionArea.setEnabled(true);
								}else{
									//文言変更
									actionText.setText(R.string.loading);
									//ボタン無効
									actionArea.setEnabled(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});

		//ironSource setup
		IronSource.init(getActivity(), appkey, IronSource.AD_UNIT.REWARDED_VIDEO);
	}

}
