package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AllergenCheckActivity;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.IConnectAsyncResponse;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.json.URLInfo;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.URLInfoResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * デコード結果表示
 */
public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

	private Parameter param;

	/****************************
	 * ﾚｲｱｳﾄ
	 ****************************/
	private enum LayoutType {
		JAN,
		QR,
		NW7,
		GS1,
		BASIC
	}
	private LayoutType layoutType = LayoutType.BASIC;

	/*********************
	 * ｺﾝﾎﾟｰﾈﾝﾄ
	 *********************/
	private Button actionBtn;
	private Button actionBtn1;
	private Button actionBtn2;
	private Button actionBtn3;
	private ViewGroup adArea;
	private AdProduct ad_product;
	private View addIconBtn_image;
	private StringBuilder addrAllItemString;
	private TextView allergenAlertText;
	private Button allergenCheckBtn;
	private ViewGroup baseLayout;
	private LinearLayout comment_to_get_point_btn;
	private TextView comment_to_get_point_text;
	private RelativeLayout copyBtn;
	private ImageView dataCellArrow;
	private ImageView dataCellIcon;
	private TextView dataCellText;
	private TextView iconInfoCaption;
	private TextView item_caption;
	private ImageView item_icon;
	private TextView jan_caption;
	private ImageView jan_icon;
	private ImageView monotalkArrowImage;
	private RelativeLayout monotalkTransferArea;
	private TextView pickupCellText;
	private LinearLayout ratingbarCell;
	private RelativeLayout shareBtn;
	private RatingBar showRatingBar;
	private TextView showRatingScores;
	private ProgressBar small_progress;
	private View webviewBtn_2;

	private final ActivityResultLauncher<Intent> allergenCheckLauncher;

	private BaseIconV4 icon;//デコードしたアイコン

	/**
	 * Builds the JAN result screen: binds views, hides ads if the delete-ad setting is on, and
	 * then queues either an icon inquiry or an iconit ID request. The parameter controls whether a
	 * network request may start.
	 */
	private void setupJanLayout(boolean canRequestIcon) {
		if (param.isActivity) {
			baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
		}
		// Runs even when param.isActivity already hid the area. The host activity must be a
		// BaseFragmentActivity, or this cast throws.
		if (((BaseFragmentActivity) getActivity()).isTopAreaGone()) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
		actionBtn = (Button) baseLayout.findViewById(R.id.action_btn);
		if (actionBtn != null) {
			actionBtn.setOnClickListener(this);
		}
		comment_to_get_point_btn = (LinearLayout) baseLayout.findViewById(R.id.comment_to_get_point_btn);
		comment_to_get_point_text = (TextView) baseLayout.findViewById(R.id.comment_to_get_point_text);
		monotalkTransferArea = (RelativeLayout) baseLayout.findViewById(R.id.monotalk_transfer_area);
		if (comment_to_get_point_btn != null) {
			comment_to_get_point_btn.setOnClickListener(this);
		}
		jan_icon = (ImageView) baseLayout.findViewById(R.id.jan_cell_icon);
		jan_caption = (TextView) baseLayout.findViewById(R.id.jan_cell_caption);
		item_icon = (ImageView) baseLayout.findViewById(R.id.item_cell_icon);
		item_caption = (TextView) baseLayout.findViewById(R.id.item_cell_caption);
		// jan_icon and item_icon are dereferenced without null checks, so the JAN layout must
		// contain these views.
		jan_icon.setImageResource(R.mipmap.jan_icon);
		item_icon.setImageResource(R.mipmap.jan_btn_monotalk);
		showRatingBar = (RatingBar) baseLayout.findViewById(R.id.show_rating_bar);
		showRatingScores = (TextView) baseLayout.findViewById(R.id.show_rating_scores);
		monotalkArrowImage = (ImageView) baseLayout.findViewById(R.id.monotalk_arrow);
		ratingbarCell = (LinearLayout) baseLayout.findViewById(R.id.ratingbar_cell);
		addIconBtn_image = baseLayout.findViewById(R.id.add_icon);
		// Called before the null check below, so a layout without R.id.add_icon throws here first.
		addIconBtn_image.setOnClickListener(this);
		// iconitID未取得の間はアイコン追加不可
		if (User.getInstance().getIconitId() == null || User.getInstance().getIconitId().length() == 0) {
			// Only a Button is disabled here; any other view type stays clickable without an
			// iconit ID.
			if (addIconBtn_image != null && addIconBtn_image instanceof Button) {
				addIconBtn_image.setEnabled(false);
			}
		}
		// Order matters: the basic setup runs first, then the JAN-specific setup, then the link
		// setup.
		doBasicInitialize();
		doBasicInitializeAfterJan();
		doLinkInitialize();
		allergenAlertText = (TextView) baseLayout.findViewById(R.id.allergen_alert);
		allergenCheckBtn = (Button) baseLayout.findViewById(R.id.allergen_check);
		if (allergenCheckBtn != null) {
			if (SettingsV4.getInstance().getAllergenCheckShow()) {
				allergenCheckBtn.setVisibility(View.VISIBLE);
			} else {
				allergenCheckBtn.setVisibility(View.GONE);
			}
			allergenCheckBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogManager.getInstance().addLogByViewCounts("DecResult_Allergen", "", true);
					IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
					intent.setCallActivity(new ActivityInformation(AllergenCheckActivity.class));
					intent.setupForCallActivity();
					// The result comes back through allergenCheckLauncher, which must already be
					// registered when the fragment is created.
					allergenCheckLauncher.launch(intent);
				}
			});
		}
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		ViewGroup adFrame = (ViewGroup) baseLayout.findViewById(R.id.ad_frame);
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			// adArea is assumed to exist in every layout; adFrame is optional.
			adArea.setVisibility(View.GONE);
			if (adFrame != null) {
				adFrame.setVisibility(View.GONE);
			}
		} else {
			// Posting to the handler defers the ad load until after this setup method returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}
		// The observer is enabled before any request is posted, so the responses queued below
		// reach this fragment.
		getConnectController().setObserver(this);
		getConnectController().enableObserver();
		// No request is made when icons is null or empty. An empty array would otherwise produce
		// an empty inquiry.
		if (param.needIconRequest && canRequestIcon && icons != null && icons.length > 0) {
			// iconitIDがあればアイコン情報問い合わせ、なければ先にID取得
			if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Passes a fresh mutable copy of icons, so the request never works on the
						// array itself.
						requestIconInquire(new ArrayList<>(Arrays.asList(icons)));
					}
				});
				// Returns here so the ID request below runs only when there is no iconit ID.
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestIconitId();
				}
			});
		}
	}

	/**
	 * NW7 result screen. It has the same flow as the JAN screen, except that with an ID the
	 * history is recorded with a fetched date instead of an icon inquiry.
	 */
	private void setupNw7Layout(boolean canRequestIcon) {
		if (param.isActivity) {
			baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
		}
		if (((BaseFragmentActivity) getActivity()).isTopAreaGone()) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
		dataCellIcon = (ImageView) baseLayout.findViewById(R.id.data_cell_icon);
		dataCellText = (TextView) baseLayout.findViewById(R.id.data_cell_text);
		dataCellArrow = (ImageView) baseLayout.findViewById(R.id.data_cell_arrow);
		dataCellIcon.setOnClickListener(this);
		dataCellText.setOnClickListener(this);
		dataCellArrow.setOnClickListener(this);
		copyBtn = (RelativeLayout) baseLayout.findViewById(R.id.copy_btn);
		shareBtn = (RelativeLayout) baseLayout.findViewById(R.id.share_btn);
		copyBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		doBasicInitialize();
		doLinkInitialize();
		if (icon != null) {
			// Shows the raw scanned data. A missing icon simply leaves the text unset.
			dataCellText.setText(icon.getSource().getRawData());
		}
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea.setVisibility(View.GONE);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}
		getConnectController().setObserver(this);
		getConnectController().enableObserver();
		if (param.needIconRequest && canRequestIcon && icons != null && icons.length > 0) {
			// iconitIDがあれば日時を取得して履歴追加、なければ先にID取得
			if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
				new DatetimeTask(handler, new DatetimeTask.Listener() {
					@Override
					public void onPostExecute(Date date) {
						addHistory(icon, date);
					}

					@Override
					public void onError() {
						// The history is still recorded when the date fetch fails; it gets a null
						// date.
						addHistory(icon, null);
					}
				}).execute();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestIconitId();
				}
			});
		}
	}

	/**
	 * GS1 result screen. It is the NW7 flow plus three action buttons, all of which must exist in
	 * the layout.
	 */
	private void setupGs1Layout(boolean canRequestIcon) {
		if (param.isActivity) {
			baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
		}
		if (((BaseFragmentActivity) getActivity()).isTopAreaGone()) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
		dataCellIcon = (ImageView) baseLayout.findViewById(R.id.data_cell_icon);
		dataCellText = (TextView) baseLayout.findViewById(R.id.data_cell_text);
		dataCellArrow = (ImageView) baseLayout.findViewById(R.id.data_cell_arrow);
		dataCellIcon.setOnClickListener(this);
		dataCellText.setOnClickListener(this);
		dataCellArrow.setOnClickListener(this);
		actionBtn1 = (Button) baseLayout.findViewById(R.id.action_btn1);
		actionBtn2 = (Button) baseLayout.findViewById(R.id.action_btn2);
		actionBtn3 = (Button) baseLayout.findViewById(R.id.action_btn3);
		actionBtn1.setOnClickListener(this);
		actionBtn2.setOnClickListener(this);
		actionBtn3.setOnClickListener(this);
		copyBtn = (RelativeLayout) baseLayout.findViewById(R.id.copy_btn);
		shareBtn = (RelativeLayout) baseLayout.findViewById(R.id.share_btn);
		copyBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		doBasicInitialize();
		doLinkInitialize();
		if (icon != null) {
			dataCellText.setText(icon.getSource().getRawData());
		}
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea.setVisibility(View.GONE);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}
		getConnectController().setObserver(this);
		getConnectController().enableObserver();
		if (param.needIconRequest && canRequestIcon && icons != null && icons.length > 0) {
			// iconitIDがあれば日時を取得して履歴追加、なければ先にID取得
			if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
				new DatetimeTask(handler, new DatetimeTask.Listener() {
					@Override
					public void onPostExecute(Date date) {
						addHistory(icon, date);
					}

					@Override
					public void onError() {
						addHistory(icon, null);
					}
				}).execute();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestIconitId();
				}
			});
		}
	}

	/**
	 * Attaches the preloaded ad to adArea. Any failure, including a null ad_product, is logged and
	 * swallowed so the result screen still shows.
	 */
	private void loadAdDelay() {
		try {
			AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
			if (admobPreloadManager != null) {
				// JAN/QRは専用の広告ユニット
				if (layoutType != LayoutType.QR && layoutType != LayoutType.JAN) {
					ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.READRESULT);
				} else {
					ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.READRESULT_JANQR);
				}
				ad_product.intoView(adArea);
				ad_product.resume();
				// 遷移先で使う広告を先読み
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.JUMPPAGE);
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.CONFIRM);
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.WRITE_COMMENT);
			}
		} catch (Exception e) {
			LogUtil.e("IconDetailNewDecodeResultFragment.loadAdDelay2", e.toString());
		}
	}

	/**
	 * Only image type 4 triggers a URL info lookup; other types do nothing. The raw data is sent
	 * as a single URL.
	 */
	public void requestURLInfoIfNecessary(BaseIconV4 v) {
		LogUtil.s(">>requestURLInfoIfNecessary: " + v.getImageType());
		if (v.getImageType() == 4) {
			ArrayList<URLInfo> list = new ArrayList<>();
			list.add(new URLInfo(v.getSource().getRawData()));
			requestURLInfoAsync(list, new IConnectAsyncResponse() {
				@Override
				public void onPostExecuteImpl(ConnectClient client, Throwable e) throws Exception {
					// The progress bar is hidden once the request finishes, whether it succeeded
					// or failed, because this callback also receives the error.
					if (small_progress != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								small_progress.setVisibility(View.GONE);
							}
						});
					}
				}

				@Override
				public void onConnect(ConnectClient client) throws Exception {
					responseURLInfoImpl(client);
				}
			});
		}
	}

	@Override
	public void responseURLInfoImpl(ConnectClient client) throws Exception {
		URLInfoResponse response = client.getResponseWithJsonic(URLInfoResponse.class);
		ArrayList param_work_obj = (ArrayList) client.getRequestParam().param_work_obj;
		LogUtil.s(client.getResponse());
		LogUtil.s("response.urls=" + response.urls.length);
		final CommonResponse target = response.urls[0];
		LogUtil.s("setText: " + target.title);
		if (target.isFound()) {
			// The title and icon URL are set on the decoded icon before any UI work, so
			// requestOutsideImage sees the new URL.
			icon.setTitle(target.title);
			icon.setIconURL(target.iconURL);
			if (icon.hasIconURL()) {
				requestOutsideImage();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (layoutType == LayoutType.QR) {
						LogUtil.s("タイトル取得");
						try {
							// The QR layout shows the title in the pickup cell. Other layouts use
							// iconInfoCaption, which must then be bound.
							pickupCellText.setText(target.title);
						} catch (Exception e) {
							// 表示できない場合は無視
						}
					} else {
						iconInfoCaption.setText(target.title);
						LogUtil.s("タイトル取得");
						if (webviewBtn_2 != null) {
							try {
								((TextView) webviewBtn_2).setText(target.title);
							} catch (Exception e) {
								// 表示できない場合は無視
							}
						}
					}
				}
			});
		}
	}

	// 値がある項目だけ「項目名：値」の形で改行区切りに追加
	private void addCheckAddressBookItem(String label, String value) {
		if (value != null && value.length() > 0) {
			if (addrAllItemString.length() > 0) {
				addrAllItemString.append("\n");
			}
			addrAllItemString.append(label + "：" + value);
		}
	}
}
