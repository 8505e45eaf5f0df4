/*
 * Runs the stamp-rally mission screen: a three-column grid of missions, a details button, a submit
 * button, and optional banner and rewarded-video ads. Tapping a mission either returns a "camera"
 * result to the calling activity or opens another screen. When that screen returns,
 * MissionCallback asks the host StamprallyMissionActivity to refresh, and the host then calls
 * refresh(date_key) here to update the adapter and the submit button. Completing the rewarded
 * video or the survey stores the current date key in SettingsV4 and saves it. Callbacks that can
 * arrive after onDestroyView check adapter or submitBtn for null before using them.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.EnqueteActivity;
import jp.teldera.app_barcodereader.activity.OwActivity;
import jp.teldera.app_barcodereader.activity.StamprallyMissionActivity;
import jp.teldera.app_barcodereader.activity.TrendActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.enquete.EnqueteStatusTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.EnqueteStatusResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.StamprallyMissionListAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class StamprallyMissionFragment extends BaseFragment
{
	private ViewGroup baseLayout;
	private Button detailBtn;
	private Button submitBtn;
	private RecyclerView stampList;
	/**
	 * Banner ad built in loadAdDelay. It stays null when ads are removed, when creation throws
	 * before assignment, and after onDestroyView destroys it, so every lifecycle use checks for
	 * null first.
	 */
	private AdProduct ad_product;
	private ViewGroup adArea;
	private StamprallyMissionListAdapter adapter;

	// 動画リワードのプレースメント名
	private final static String UNITID_REWARD = "動画ミッション";

	/**
	 * Launchers are created during field initialization because the Activity Result API requires
	 * registration before the fragment is started. Each callback carries the grid position of its
	 * mission (2, 3 or 5), and only position 5 adds a survey status check.
	 */
	private final ActivityResultLauncher<Intent> mOwLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MissionCallback(2));
	private final ActivityResultLauncher<Intent> mTrendLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MissionCallback(3));
	private final ActivityResultLauncher<Intent> enqueteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MissionCallback(5));

	private class MissionCallback implements ActivityResultCallback<ActivityResult>
	{
		private final int position;

		public MissionCallback(int position)
		{
			this.position = position;
		}

		@Override
		public void onActivityResult(ActivityResult result)
		{
			// For position 5, the listener runs once the host supplies the current date key. If
			// position 5 is not yet cleared for that key, it runs EnqueteStatusTask. For positions
			// 2 and 3 the listener is null, so the host only redraws.
			StamprallyMissionActivity.RefreshListener listener = (position == 5) ?
				new StamprallyMissionActivity.RefreshListener()
				{
					@Override
					public void onDateKey(String date_key)
					{
						// スタンプ済みならチェックしない
						if (!StamprallyMissionListAdapter.isClear(date_key, 5))
						{
							EnqueteStatusTask task = new EnqueteStatusTask(handler, new EnqueteStatusTask.Listener()
							{
								@Override
								public void onPostExecute(EnqueteStatusResponse response)
								{
									// Only a non-null response whose result is exactly "1" counts
									// as cleared. Any other response, and onError, leave settings
									// and the list unchanged.
									if ((response != null) && ("1".equals(response.result)))
									{
										// アンケートクリア
										if ((date_key != null) && SettingsV4.getInstance().getStamprallyMissionShow())
										{
											try
											{
												SettingsV4.getInstance().setStamprallyMissionEnqueteDate(date_key);
												SettingsV4.getInstance().save();
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
										// This refresh passes a null listener, so it redraws
										// without starting another status check.
										Activity act = getActivity();
										if (act instanceof StamprallyMissionActivity)
										{
											((StamprallyMissionActivity) act).refresh(null);
										}
									}
								}

								@Override
								public void onError()
								{
								}
							});
							task.execute();
						}
					}
				}
				:
				null;

			// getActivity() is null once the fragment is detached, and instanceof is false for
			// null, so no refresh happens then.
			Activity act = getActivity();
			if (act instanceof StamprallyMissionActivity)
			{
				((StamprallyMissionActivity) act).refresh(listener);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// アクションバー
		Activity act = getActivity();
		if (act instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity activity = (BaseFragmentActivity) act;
			activity.setActionBarIconClickable(true);

			// フンクションボタン・ゴミ箱ボタンを非表示
			activity.setActionBarMenuVisible(View.GONE);
			activity.setActionBarFunctionButtonVisible(View.GONE);
			activity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
			activity.setActionbarHelpButtonVisible(View.GONE);
		}

		// このフラグメントのViewを取得
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_stamprallymission, container, false);
		stampList = baseLayout.findViewById(R.id.stampList);
		detailBtn = baseLayout.findViewById(R.id.detailBtn);
		submitBtn = baseLayout.findViewById(R.id.submitBtn);

		stampList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		adapter = new StamprallyMissionListAdapter(new EventListener());
		stampList.setAdapter(adapter);

		// 詳細ボタン
		detailBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showWebViewActivity(ConnectConfig.URL_STAMPRALLYMISSION_DETAIL);
			}
		});

		// 申請ボタン
		submitBtn.setEnabled(false);
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// ボタンをロック
				if (submitBtn != null)
				{
					// The button is locked against repeated taps while the award runs. It is
					// re-enabled only when the dialog listener passed to the host fires. If the
					// host is not a StamprallyMissionActivity, it stays disabled until the next
					// refresh.
					submitBtn.setEnabled(false);
				}

				Activity activity = getActivity();
				if (activity instanceof StamprallyMissionActivity)
				{
					StamprallyMissionActivity act = ((StamprallyMissionActivity) activity);
					act.awardRakutenPoints(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// ボタンを有効にする
							if (submitBtn != null)
							{
								submitBtn.setEnabled(true);
							}
						}
					});
				}
			}
		});

		// ハンドラ作成
		handler = new Handler();

		// 広告エリア
		adArea = baseLayout.findViewById(R.id.ad_area);
		// Loading is posted to the handler, so it runs after onCreateView has returned rather than
		// during inflation.
		if (!(SettingsV4.getInstance().getDeleteAdFlag()))
		{
			// 遅延ロード
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadAdDelay();
				}
			});
		}
		else
		{
			// 広告削除の場合、広告枠を消す
			adArea.setVisibility(View.GONE);
		}

		// 動画広告ロード
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadAdMovie();
			}
		});

		return baseLayout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// アクションバー設定
		Activity act = getActivity();
		if (act instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity activity = (BaseFragmentActivity) act;
			activity.setTitleBarVisible(View.VISIBLE);
			activity.setActionBarCaption(MyApplication.getResourceString(R.string.home_stamprallymission));
		}

		// 広告再開
		if (ad_product != null)
		{
			try
			{
				ad_product.resume();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// 広告一時停止
		if (ad_product != null)
		{
			try
			{
				ad_product.pause();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The view references are dropped, and the adapter is detached from the RecyclerView, so
		// the destroyed view hierarchy is not held by this fragment.
		baseLayout = null;
		stampList.setAdapter(null);
		stampList = null;
		detailBtn = null;
		submitBtn = null;

		//------------------------------------------------------------------------------
		// 広告停止・破棄
		//------------------------------------------------------------------------------
		if (ad_product != null)
		{
			try
			{
				ad_product.destroy();
				ad_product = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		MyApplication.cleanupView(baseLayout);
	}

	/**
	 * Example: the missions are complete for key K and the stored submit date is also K, so the
	 * button is disabled because K was already submitted. Once the host passes a new key L that is
	 * complete and differs from the stored date, the button is enabled. A null key always disables
	 * it.
	 */
	public void refresh(String date_key)
	{
		if (adapter != null)
		{
			adapter.setDateKey(date_key);
		}

		if (submitBtn != null)
		{
			// ミッションを達成していれば申請可能
			// 今月すでに申請済みなら、無効にする
			if ((date_key != null) && !(date_key.equals(SettingsV4.getInstance().getstamprallymissionSubmitDate())) && StamprallyMissionListAdapter.isComplete(date_key))
			{
				// 有効
				submitBtn.setEnabled(true);
			}
			else
			{
				// 無効
				submitBtn.setEnabled(false);
			}
		}
	}

	private class EventListener implements StamprallyMissionListAdapter.StamprallyMissionEventListener
	{
		@Override
		public void onItemClick(int position)
		{
			// Positions 0 and 1 both close this screen with RESULT_OK and the extra
			// mission=camera, leaving that mission to the activity that started this screen.
			switch (position)
			{
				case 0:
				case 1:
					// カメラ
				{
					Activity activity = getActivity();
					if (activity != null)
					{
						Intent intent = new Intent();
						intent.putExtra("mission", "camera");
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}

					break;
				}
				case 2:
					// Ow画面
					mOwLauncher.launch(new Intent(getContext(), OwActivity.class));
					break;
				case 3:
					// トレンド
					mTrendLauncher.launch(new Intent(getContext(), TrendActivity.class));
					break;
				case 4:
					// 動画視聴
				{
					// When no video is loaded, the tap does nothing. onAdAvailable later redraws
					// item 4 so its state can change.
					if (IronSource.isRewardedVideoAvailable())
					{

						IronSource.showRewardedVideo(UNITID_REWARD);
					}
					break;
				}
				case 5:
					// アンケート
					enqueteLauncher.launch(new Intent(getContext(), EnqueteActivity.class));
					break;
				default:
					break;
			}
		}
	}

	private void showWebViewActivity(String url)
	{
		// A null URL opens nothing.
		if ((url == null))
		{
			return;
		}

		// The URL is wrapped in a "webview" Action and passed as the "action" extra to
		// WebViewActivity through IconitStackIntent.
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

	private void loadAdDelay()
	{
		// スタンプラリーミッション用
		try
		{
			// The banner is created for the current activity, placed into adArea and started. Any
			// exception is only logged.
			ad_product = AdProxy.adCreator_stamprallymission().create(getActivity());
			ad_product.intoView(adArea);
			ad_product.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadAdMovie()
	{
		// The listener is set on the static IronSource API before init below, so availability
		// callbacks raised during initialization already reach it.
		IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener()
		{
			@Override
			public void onAdAvailable(AdInfo adInfo)
			{
				LogUtil.s("StamprallyMissionFragment LevelPlayRewardedVideoListener#onAdAvailable");
				if (adapter != null)
				{
					// Position 4 is the video mission, and it is redrawn so it reflects the newly
					// available video.
					adapter.notifyItemChanged(4);
				}
			}

			@Override
			public void onAdUnavailable()
			{
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdUnavailable");
			}

			@Override
			public void onAdOpened(AdInfo adInfo)
			{
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdOpened");
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo)
			{
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdShowFailed: code=" + ironSourceError.getErrorCode() + ", msg=" + ironSourceError.getErrorMessage());
				//ダイアログでエラー
				try
				{
					// The error dialog needs the app's own FragmentActivity type. If the host is a
					// different type, the cast throws, and the exception is caught and only
					// logged.
					SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putString("title", MyApplication.getResourceString(R.string.error));
					bundle.putString("message", MyApplication.getResourceString(R.string.videoreward_error));
					dialogFragment.setArguments(bundle);
					DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo)
			{
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdClicked");
			}

			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo)
			{
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdRewarded: placement=" + (placement == null ? "" : placement.getPlacementName()));
				// The reward is recorded only through the host's refresh. The host supplies the
				// date key, which is stored as the video reward date and saved. Without a
				// StamprallyMissionActivity host, the reward is not recorded.
				Activity activity = getActivity();
				if (activity instanceof StamprallyMissionActivity)
				{
					((StamprallyMissionActivity) activity).refresh(new StamprallyMissionActivity.RefreshListener()
					{
						@Override
						public void onDateKey(String date_key)
						{
							try
							{
								SettingsV4.getInstance().setStamprallyMissionVideoRewardDate(date_key);
								SettingsV4.getInstance().save();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void onAdClosed(AdInfo adInfo)
			{
				LogUtil.s("VideoRewardConfirmFragment LevelPlayRewardedVideoListener#onAdClosed");
			}
		});

		// Only the rewarded-video unit is initialized here, after the listener is in place.
		IronSource.init(getActivity(), "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
	}

}
