package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.connect.point.PointStatusTask;
import jp.teldera.app_barcodereader.connect.stamprally.GetStamprallyInfoTask;
import jp.teldera.app_barcodereader.dialogfragment.SolvvyPointResultGuideDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.IconInquireResponse;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

// 内部データのFragment
public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment
{
	private Parameter param;
	private Bitmap onceImage=null;
	private BaseIconV4 icon;

	private ImageView iconImage;
	private TextView iconInfoCaption;
	private ImageView webviewBtn;
	private View webviewBtn_2;

	private ProgressBar small_progress;

	private LayoutType layoutType=LayoutType.BASIC;

	private String plainCaption;

	private Bitmap reference_bitmap;

	/**
	 * Example: with a scaledDensity of 3.0 the image size is 3.0 × 100 / 1.5 = 200 pixels.
	 */
	private final int image_size=(int)(MyApplication.getMyApplication().getDisplayInfo().scaledDensity*100f/1.5f);

	private boolean isDoubleStamp;	// ダブルスタンプかどうか 2スタンプ加算
	private Activity mActivity;
	private boolean isRecreate;
	private boolean isActioned;

	private enum LayoutType{
		JAN,QR,NW7,GS1,BASIC
	}

	private void addHistory(final BaseIconV4 icon,final Date date_server)
	{
		// プロフィールは履歴に保存しない
		if("Profile".equals(icons[0].getType()))
		{
			return;
		}
		// 履歴・プレーンアイコン・ボード・トピックスから来た場合は履歴に含めない
		if (param.fromHistory || param.fromPlainIcon || param.fromBoard || param.fromTopics) {
			return;
		}

		HistoryManager.getInstance().add(icon);
		// Mission handling is skipped on a recreated fragment so the same scan is not counted
		// again after a configuration change; the history entry above is still added.
		if (handler != null && !isRecreate) {
			// ポイントミッション
			if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getPointMissionShow()) {
				// When the mission list needs refreshing for this server date, the point status is
				// fetched first and the action or guide dialog runs only after the new list is
				// saved; otherwise the stored list is used straight away.
				if (PointMissionManager.getInstance().doRefreshMissionList(date_server)) {
					new PointStatusTask(handler, new PointStatusTask.Listener() {
						@Override
						public void onPostExecute(PointStatusResponse[] response) {
							// The callback can arrive after the fragment has been detached, so it
							// stops when there is no context left.
							Context context = getContext();
							if (context == null) return;
							boolean isAction = false;
							try {
								PointMissionManager.getInstance().setMissionList(context, date_server, response);
								PointMissionManager.getInstance().save();
								isAction = SettingsV4.getInstance().getPointMissionAgree();
							} catch (Exception e) {
								e.printStackTrace();
								onError();
								return;
							}
							try {
								if (isAction) {
									actionScanMission(1, date_server);
								} else {
									showPointMissionGuideDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								onError();
							}
						}

						@Override
						public void onError()
						{
							// 読み込み失敗
							showDialog(R.string.solvvypoint, R.string.fatal_error, null);
						}
					}).execute(getContext());
				} else {
					boolean isAction = SettingsV4.getInstance().getPointMissionAgree();
					if (isAction) {
						actionScanMission(1, date_server);
					} else {
						showPointMissionGuideDialog();
					}
				}
			}
		}

		// コードラリー スタンプ追加
		if (date_server != null && LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getStamprallyShow()) { // 日本語対応
			GetStamprallyInfoTask task = new GetStamprallyInfoTask(handler, new GetStamprallyInfoTask.Listener()
			{
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(String eventId, String resultId)
				{
					addStamp(eventId, resultId);
				}

				@Override
				public void onError()
				{
					// 該当データ無し 時は保存データを取得して判断させる。
					StamprallyManager mgr = StamprallyManager.getInstance();
					addStamp(mgr.getEventId(), mgr.getResultId());
				}

				private void addStamp(String eventId, String resultId)
				{
					StamprallyManager mgr = StamprallyManager.getInstance();
					try {
						// CodeRallyIDが無いときは、リマインダーを削除する
						if (eventId == null) {
							AlarmUtil.reminderDelete(getActivity(), 1);
							return;
						}
						// スタンプ数の制限を2スタンプにする場合は、max-現在の数が ２以上のときのみ可
						int limit = isDoubleStamp && StamprallyManager.getMaxCount() - mgr.getCount() > 1 ? 2 : 1;
						// スタンプ集計
						if (mgr.add(date_server, icon.getSource().rawData, limit)) {
							mgr.save();
							// NEWマークを表示する必要があるかチェックする
							if (mActivity != null && (mActivity instanceof MainActivity))
								((MainActivity) mActivity).setupStamprallyNewMark();
							// アラームセット
							if (SettingsV4.getInstance().getStamprallyReminderInterval() > 0 && mgr.getCount() < StamprallyManager.getMaxCount()) {
								AlarmUtil.settingStamprallyReminder(getActivity(), SettingsV4.getInstance().getStamprallyReminderInterval());
							} else {
								AlarmUtil.reminderDelete(getActivity(), 1);
							}
							// アクションログ
							int cnt = mgr.getCount();
							// Only these stamp counts are logged as milestones.
							if (cnt == 1 || cnt == 2 || cnt == 3 || cnt == 5 || cnt == 8 || cnt == 10) {
								LogManager.getInstance().addLogByViewCounts("Coderally_Stamp_" + cnt, "",  true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.execute(true);
		}
	}

	/*
	 * スキャンミッションアクション
	 */
	private void actionScanMission(int missionId, Date server_date) {
		if (handler == null) return;
		// Locking on the fragment keeps the count check and the isActioned flag consistent if two
		// callbacks reach this method together.
		synchronized (this)
		{
			PointMissionListItem item = PointMissionManager.getInstance().getMissionInfo(missionId);
			if (item == null) return;
			// ミッション達成?
			long count = PointMissionManager.getInstance().countMissionAction(server_date, missionId);
			// When the server-dated action count has already reached the mission maximum, no
			// request is sent; a completed scan mission (1) passes the call on to mission 7
			// instead, which is checked against its own maximum.
			if (count >= item.getMax()) {
				// スキャンミッション達成済みの場合はミッション7を実行する
				if (missionId == 1)
					actionScanMission(7, server_date);
				return; // 達成済みのため、なにもしない
			}
			// isActioned lets only one point action request go out per fragment instance; a second
			// scan event on the same screen, or the mission 7 follow-up after a completed mission
			// 1, returns here once the flag is set.
			if (isActioned) return;
			isActioned = true;
			PointActionTask task = new PointActionTask(handler, new PointActionTask.Listener()
			{
				@Override
				public void onPostExecute(PointActionResponse response)
				{
					try {
						if ("OK".equals(response.result)) {
							PointMissionManager.getInstance().updateMissionStatus(missionId, response.status, response.count, response.next);
							PointMissionManager.getInstance().save();
							// 獲得ポイントあり
							showScanMissionArea(response.points);
						} else if(response.errcode == 201){
							// 同意してないエラー
							PointMissionManager.setAgreeFlag(false);
						} else if(response.errcode == 202) {
							// ミッション完了?
							PointMissionManager.getInstance().updateMissionStatus(missionId, "DONE", 0, null);
							PointMissionManager.getInstance().save();
						}
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onError()
				{
					onErrorScanMission(missionId);
				}
			});
			task.execute(getContext(), (long)missionId);
		}
	}

	private void onErrorScanMission(int missionId)
	{
		try {
			// 保留データとして保存する
			if (PointMissionManager.getInstance().addHoldingData(missionId)) {
				PointMissionManager.getInstance().save();
				// エラーを表示する
				showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * ポイントミッション説明ダイヤログ
	 */
	private void showPointMissionGuideDialog() {
		// The guide dialog appears at most once per local calendar day; the stored timestamp and
		// the current time are compared as yyyyMMdd strings.
		long timestamp = SettingsV4.getInstance().getPointmissionResultGuideTimestamp();
		if (timestamp > 0) {
			// 今日の日付か判定
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String now = sdf.format(new Date());
			String stamp = sdf.format(new Date(timestamp));
			if (now.equals(stamp)) return; // 既に出力済
		}
		try {
			// 表示日時を記録
			SettingsV4.getInstance().setPointmissionResultGuideTimestamp(System.currentTimeMillis());
			SettingsV4.getInstance().save();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 現在のポイント状況を問い合わせる
		new PointMissionTask(handler, new PointMissionTask.Listener()
		{
			@Override
			public void onPostExecute(PointStatusResponse response)
			{
				int points = 0;
				// Points are shown only when the status is "NONE"; any other status or a failed
				// query shows 0.
				if (response != null && "NONE".equals(response.status)) {
					points = response.points;
				}
				showGuideDialog(points);
			}

			@Override
			public void onError()
			{
				showGuideDialog(0);
			}

			private void showGuideDialog(int points) {
				SolvvyPointResultGuideDialogFragment fragment = new SolvvyPointResultGuideDialogFragment();
				fragment.setPoints(points);
				fragment.setListener(view -> {
					FragmentActivity activity = getActivity();
					if (activity instanceof MainActivity) {
						((MainActivity)activity).showSolvvyPointTos(true);
					}
				});
				DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), fragment);
			}
		}).execute(getContext(), 12L);
	}

	/**
	 * Returns null when the response carries no server time or it cannot be parsed; callers then
	 * skip stamp handling.
	 */
	private Date getServerDate(ConnectClient connectClient) {
		Date date_server = null;
		try {
			BaseResponse res = connectClient.getResponseWithJsonic(BaseResponse.class);
			if (res != null && res.server != null && res.server.sysTime != null)
				date_server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(res.server.sysTime);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return date_server;
	}

	private void showWebViewActivity(String url)
	{
		if(url==null)
			return;
		Params params=new Params();
		params.setData(url);
		Action action=new Action();
		action.setType("webview");
		action.setParams(params);
		IconitStackIntent intent=IconitStackIntent.createIntent(getActivity());
		intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
		intent.putExtra("action", action);
		intent.startActivity();
	}

	private ImageView pickupCellIcon;
	private TextView pickupCellText;

	private Runnable delayRequest;


	@Override
	public void onConnectDropped(final ConnectClient client)
	{
		LogUtil.s("::onConnectDropped");
		handler.post(new Runnable() {
			@Override
			public void run() {
				addHistory(icon, getServerDate(client));
				try {
					// After a dropped connection an icon that has an iconit ID closes this screen;
					// history is still added first.
					if (icon.hasIconitId()) {
						Activity a = getActivity();
						if (a != null) {
							a.onBackPressed();
						}
					}
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public void onPostExecuteImpl(final ConnectClient client,Throwable error) throws Exception
	{
		super.onPostExecuteImpl(client,error);
		LogUtil.out("onPostExecutImpl");
		if (error!=null){
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					addHistory(icon, getServerDate(client));
					if(icon.hasIconitId())
					{
						try
						{
							Activity a=getActivity();
							if(a!=null)
							{
								a.onBackPressed();
							}
						}catch(Exception e){}

						// The toast is posted again so it is shown after the back navigation has
						// been handled.
						handler.post(new Runnable() {
							@Override
							public void run()
							{
								try{
									Toast.makeText(getActivity(), R.string.failed_connect,
											Toast.LENGTH_SHORT).show();
								}catch(Exception e){}
							}
						});
					}
				}
			});
		}

		LogUtil.out(">>>>> onPostExecuteImpl exception = " + (error == null));
	}

	@Override
	public void responseIconInquireImpl(ConnectClient connectClient) throws Exception
	{
		super.responseIconInquireImpl(connectClient);
		try
		{
			IconInquireResponse response=connectClient.getResponseWithJsonic(IconInquireResponse.class);

			LogUtil.s(connectClient.getResponse());

			ArrayList<CommonResponse> list=response.icons;
			if(list!=null)
			{
				if(list.size()>0)
				{
					final CommonResponse cr=list.get(0);
					//アイコンが見つかった場合
					if(cr.result.equals("Found")){
						BaseIconV4 icon_send=new BaseIconV4();
						icon_send.copy(cr);
						icon_send.setSource(icon.getSource());
						icon_send.setType(icon.getType());
						// 上書き用
						icon.copy(cr);

						if(icon_send.getType().equals("Profile"))
						{
							requestProfileExchange(icon_send);
						}else
						{
							requestIconAdd(icon_send);
						}
					}else
					{
						if(LogUtil.isDebuggable())
							try
							{
								Thread.sleep(500);
							}catch(Exception e){}

						icon.setIconURL(cr.iconURL);
						// A fresh UUID is set before the image request below, which uses it as the
						// cache key.
						icon.setUUID(UUID.randomUUID().toString());
						icon.setTitle(cr.title);

						LogUtil.s("[UUID] "+icon.getUUID());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((cr.title!=null)&&(cr.title.length()>0))
								{
									if(layoutType==LayoutType.QR){
										plainCaption=cr.title;
										LogUtil.s("タイトル取得");
										try
										{
											pickupCellText.setText(cr.title);
										}catch(Exception e)
										{
											e.printStackTrace();
										}
									}else
									{
										plainCaption=cr.title;
										try
										{
											iconInfoCaption.setText(cr.title);
										}catch(Exception e)
										{
											e.printStackTrace();
										}

										if(webviewBtn_2!=null)
										{
											LogUtil.s("タイトル取得");

											try
											{
												((TextView)webviewBtn_2).setText(cr.title);
											}catch(Exception e)
											{
												e.printStackTrace();
											}
										}
									}
								}
								// The history entry is added on the handler thread after the
								// caption has been updated.
								addHistory(icon, getServerDate(connectClient));
							}
						});

						if(icon.hasIconURL())
						{
							requestOutsideImage();
						}

						// Without a title the delayed request is scheduled for 5 seconds later and
						// the update time is cleared, so the next refresh is not held back.
						if(cr.title==null)
						{
							handler.postDelayed(delayRequest,5000);

							if(layoutType!=LayoutType.QR&&small_progress!=null&&icon.getImageType()==4)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										small_progress.setVisibility(View.VISIBLE);
									}
								});
							}

							// 更新間隔をクリアする
							User.getInstance().clearUpdateTime();
						}
					}
				}
			}
		}catch(Exception e)
		{
			LogUtil.out(e.toString());
		}
	}

	/**
	 * The image may come at once from the cache or later through the callback; both paths store it
	 * in reference_bitmap and post the same update, which then clears the field.
	 */
	public void requestOutsideImage()
	{
		Runnable update = new Runnable() {
			@Override
			public void run() {
				if (layoutType == LayoutType.QR) {
					Bitmap change_bitmap = ImageUtil.resizeBitmap(reference_bitmap, image_size, image_size);
					// The previous scaled bitmap is recycled only when the new scaled one is a
					// different object, and the scaled bitmap is kept only when resizing produced
					// a new object, so the shared source bitmap is never recycled here.
					if (change_bitmap != null && !change_bitmap.equals(onceImage)) { // 前回取得した画像とは異なるので、回収
						if (onceImage != null)
							onceImage.recycle();
					}
					if (change_bitmap != null && !change_bitmap.equals(reference_bitmap)) { // 縮小画像を保持
						onceImage = change_bitmap;
					}
					try {
						pickupCellIcon.setImageBitmap(change_bitmap);
					} catch (Exception e) {
					}
					reference_bitmap = null;
				} else {
					iconImage.setImageBitmap(reference_bitmap);
					iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

					Bitmap change_bitmap = ImageUtil.resizeBitmap(reference_bitmap, image_size, image_size);
					if (!change_bitmap.equals(onceImage)) { // 前回取得した画像とは異なるので、回収
						if (onceImage != null)
							onceImage.recycle();
					}
					if (!change_bitmap.equals(reference_bitmap)) { // 縮小画像を保持
						onceImage = change_bitmap;
					}
					try {
						webviewBtn.setImageBitmap(change_bitmap);
					} catch (Exception e) {
					}
					reference_bitmap = null;
				}
			}
		};

		Bitmap tmp=ImageConnectCacheManagerV4.getInstance().addByOutsideImageRequest(
				icon.getIconURL(), icon.getUUID(),0, null,new IConnectImageResponseV4() {

					@Override
					public ConnectRetry onConnect(ImageConnect connect,int type,Object obj_param,ConnectRetry retry)
					{
						if(connect.img!=null)
						{
							reference_bitmap=connect.img;

							handler.post(update);
						}
						return null;
					}
				}
		);

		if(tmp!=null)
		{
			reference_bitmap=tmp;
			handler.post(update);
		}
	}

	@Override
	public void responseProfileExchangeImpl(ConnectClient connectClient) throws Exception
	{
		super.responseProfileExchangeImpl(connectClient);

		// A profile exchange response is handled the same way as an icon add response.
		responseIconAddImpl(connectClient);
	}
}
