/*
 * Shows the result screen that VideoRewardConfirmFragment switches to once five rewards are
 * counted. There, a submit button asks the host VideoRewardActivity to award points. The button is
 * disabled on tap and enabled again only from the dialog listener handed to the activity, so a
 * second award cannot start until that listener fires. Unless ads are deleted, a posted
 * loadAdDelay attaches a banner and asks the activity to load an interstitial.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class VideoRewardResultFragment extends BaseFragment {
	private ViewGroup baseLayout;

	private ViewGroup adArea;
	private AdProduct ad_product;

    private Button submitBtn;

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
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_videoreward_result, container, false);

		//XMLレイアウトと内部コントロールばの関連付け
		submitBtn = baseLayout.findViewById(R.id.submitBtn);

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is disabled before the award call. It stays disabled if the host is
				// not VideoRewardActivity, since then no listener is handed over.
				if(submitBtn!=null) {
					//ぽこぽこタップ対策：とりあえずボタン無効
					submitBtn.setEnabled(false);
				}
				FragmentActivity activity = getActivity();
				if(activity instanceof  VideoRewardActivity) {
					((VideoRewardActivity) activity).awardRakutenPoints(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(submitBtn!=null) {
								//ぽこぽこタップ対策：OKボタンを押したらボタン有効化
								submitBtn.setEnabled(true);
							}
						}
					});
				}
			}
		});

		//ハンドラ初期化
		handler = new Handler();

		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		// With ads deleted, the area is hidden and loadAdDelay never runs, so neither the banner
		// nor the interstitial load is requested.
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

		return;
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

	//広告ロード遅延
	private void loadAdDelay() {
		try {
			//広告再表示

			AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
			if (admobPreloadManager != null) {
				// Takes the result-screen unit that VideoRewardConfirmFragment already asked the
				// manager for. It is placed and resumed at once in case onResume ran before this
				// posted job.
				ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.VIDEOREWARD_RESULT); //動画リワード結果
				ad_product.intoView(adArea);
				//一応呼ぶ
				ad_product.resume();
			}
		} catch (Exception e) {
			LogUtil.e("VideoRewardResultFragment.loadAdDelay", e.toString());
		}

		// A separate try block, so the interstitial load is still requested when the banner step
		// fails.
		try {
			FragmentActivity activity = getActivity();
			if (activity instanceof VideoRewardActivity) {
				((VideoRewardActivity) activity).loadAdInterstitial();
			}
		} catch (Exception e) {
			LogUtil.e("VideoRewardResultFragment.loadAdDelay(2)", e.toString());
		}
	}
}
