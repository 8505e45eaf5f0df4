package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.dialogfragment.JumpPageDialogFragment;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.MonotalkGoodsResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.qr.AddressBookData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.LocalParserItem;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.ReviewUtil;
import jp.teldera.app_barcodereader.util.SHA1Util;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * デコード結果を表示する画面
 */
public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

	private Activity mActivity;

	private BaseIconV4 icon;

	private MonotalkGoodsResponse goods;

	/**
	 * @see LocalParserItem
	 */
	private LocalParserItem lp;

	/**
	 * @see AddressBookItem
	 */
	private AddressBookItem addrBookItem;

	/**
	 * @see BookMarkItem
	 */
	private BookMarkItem bookMarkItem;

	/**
	 * ActionBtnを押下した際に発生するイベントの種類を識別させる変数
	 * <br/>1:URL
	 */
	private int showType;

	/**
	 * QRタイプ： 所定のフォーマットに応じ処理を分岐させる為
	 */
	private enum LayoutType {
		/**
		 * JANコード
		 */
		JAN,
		/**
		 * QRコード
		 */
		QR,
		/**
		 * NW7コード
		 */
		NW7,
		/**
		 * GS1コード
		 */
		GS1,
		/**
		 * 上記以外のタイプ
		 */
		BASIC
	}

	/**
	 * フォーマットタイプ(初期値はBASIC)
	 */
	private LayoutType layoutType = LayoutType.BASIC;

	private StringBuilder addrAllItemString;
	private StringBuilder bookMarkAllItem;
	private ViewGroup baseLayout;

	private ImageView iconImage, pickupCellIcon, webviewBtn;
	private TextView text, iconInfoCaption;
	private Button actionBtn;
	private TextView pickupCellText;

	private ViewGroup otokuinfoBtn;
	private ViewGroup playtimeBtn;
	private ViewGroup gmoresearchBtn;

	/**
	 * リンクボタンの表示・非表示とクリックイベントを設定する
	 */
	private void doLinkInitialize() {
		FragmentActivity activity = getActivity();
		otokuinfoBtn = (ViewGroup) baseLayout.findViewById(R.id.otokuinfoBtn);
		playtimeBtn = (ViewGroup) baseLayout.findViewById(R.id.playtimeBtn);
		gmoresearchBtn = (ViewGroup) baseLayout.findViewById(R.id.gmoresearchBtn);

		if (otokuinfoBtn != null) {
			if (activity instanceof MainActivity && LogicUtil.isJapaneseLang()
					&& SettingsV4.getInstance().getOtokuInfoShow()) {
				otokuinfoBtn.setVisibility(View.VISIBLE);
				otokuinfoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionLink("home_otokuinfo");
					}
				});
			} else {
				otokuinfoBtn.setVisibility(View.GONE);
			}
		}

		if (playtimeBtn != null) {
			if (activity instanceof MainActivity && LogicUtil.isJapaneseLang()
					&& SettingsV4.getInstance().getPlayTimeShow()) {
				playtimeBtn.setVisibility(View.VISIBLE);
				playtimeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionLink("home_playtime");
					}
				});
			} else {
				playtimeBtn.setVisibility(View.GONE);
			}
		}

		if (gmoresearchBtn != null) {
			if (activity instanceof MainActivity && LogicUtil.isJapaneseLang()
					&& SettingsV4.getInstance().getGMOResearchShow()) {
				gmoresearchBtn.setVisibility(View.VISIBLE);
				gmoresearchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionLink("home_gmoresearch");
					}
				});
			} else {
				gmoresearchBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 指定されたリンク先のタブへ遷移する
	 */
	private void actionLink(String viewId) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			if ("home_coderally".equals(viewId)) {
				((MainActivity) activity).updateFragment(R.id.tab_stamprally, true);
				return;
			}
			if ("home_pointmission".equals(viewId)) {
				((MainActivity) activity).updateFragment(R.id.tab_pointmission, true);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("viewid", viewId);
			((MainActivity) activity).updateFragment(R.id.tab_home, true, bundle);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * 取り込んだQRコード内のテキストからHTTP(S)形式のURLが含まれているかの確認を行い、確認結果に応じてViewの参照・イベントを貼り付ける。
	 */
	private void checkFindFirstUrl(String addr) {
		String matchAddr = LogicUtil.findFirstUrl(addr);
		if (matchAddr != null) {
			// In the QR layout the URL opens from the pickup cell and the action button; other
			// layouts use the webview button instead.
			if (layoutType == LayoutType.QR) {
				pickupCellIcon.setClickable(true);
				pickupCellIcon.setImageResource(R.mipmap.icon_url);
				pickupCellIcon.setOnClickListener(this);
				// showType 1 tells the action button handler to treat its press as a URL action.
				showType = 1;
				actionBtn.setText(R.string.action_url);
			} else {
				webviewBtn.setClickable(true);
				webviewBtn.setImageResource(R.drawable.action_webview_btn);
				webviewBtn.setOnClickListener(this);
				// 「iconInfoCaption」と「iconImage」の押下もアイコン押下として扱う
				setOnClickIconInfoCaption(R.id.icon);
				setOnClickIconImage(R.id.icon);
			}
		}
	}

	/**
	 * 「iconInfoCaption」押下時に、指定したIDのViewとしてonClickを呼び出す。
	 *
	 * @param v 押下時に設定するViewのID
	 */
	private void setOnClickIconInfoCaption(final int v) {
		iconInfoCaption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				// The clicked view's ID is overwritten permanently, so later clicks on this view
				// are also dispatched as that ID.
				v2.setId(v);
				IconDetailNewDecodeResultFragment.this.onClick(v2);
			}
		});
	}

	/**
	 * 「iconImage」押下時に、指定したIDのViewとしてonClickを呼び出す。
	 *
	 * @param v 押下時に設定するViewのID
	 */
	private void setOnClickIconImage(final int v) {
		iconImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				v2.setId(v);
				IconDetailNewDecodeResultFragment.this.onClick(v2);
			}
		});
	}

	@Override
	public void onActivityResultImpl(int requestCode, int resultCode,
	                                    Intent data) {

		switch (requestCode) {
			case 37:

				if (resultCode != Activity.RESULT_OK) {
					return;
				}

				// ajustment for webview popup
				boolean isInterstitialAdShown;
				if (data != null) {
					// A true "interstatialAd" extra means an interstitial ad was shown, so
					// isInterstitialAdShown ends up false and the review check is skipped; a
					// missing Intent counts as no ad.
					isInterstitialAdShown = !data.getBooleanExtra("interstatialAd", false);
				} else {
					isInterstitialAdShown = true;
				}

				// インタースティシャル広告が表示された場合は処理しない
				if (!isInterstitialAdShown) {
					return;
				}

				// webviewからもどってきた場合、reviewダイアログのチェックをする
				try {
					int maxCount = SettingsV4.getInstance().getConfig_reviewpopup_maxcount();
					if (maxCount >= 0) {
						int count = SettingsV4.getInstance().getWebViewReviewpopupCount();
						// The count resets only when the review dialog is actually shown. With
						// maxCount 3, returns at counts 0 and 1 increment, and the third return
						// (count 2 >= 2) shows the dialog if ReviewUtil allows it. A maxCount of 0
						// lets every return qualify, and a negative maxCount disables the counter
						// entirely.
						if (count >= maxCount - 1 && ReviewUtil.checkShowReviewDialog()) {
							SettingsV4.getInstance().setWebViewReviewpopupCount(0);
							ReviewUtil.showOriginalReviewDialog(getActivity());
						} else {
							SettingsV4.getInstance().setWebViewReviewpopupCount(count+1);
						}
						// Saved in both branches so the counter survives process death; any
						// exception here is swallowed so returning from the webview never fails.
						SettingsV4.getInstance().save();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * アドレス帳追加ボタン
	 */
	public void clickActionAddrbook() {
		//アドレス帳へ追加
		AddressBookData addrBookData = AddressBookData.createAddressBookData(icon.getSource().getRawData());

		// Only phone and mail indexes 0 to 2 map to contact extras; a fourth and later entries are
		// dropped.
		Intent Editintent = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("content://contacts/people/1"));
		Editintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// 名前
		Editintent.putExtra("name", addrBookData.name);
		// フリガナ
		Editintent.putExtra("phonetic_name", addrBookData.sound);
		// 電話番号
		for (int j = 0; j < addrBookData.tel.size(); j++) {
			switch (j) {
				case 0:
					Editintent.putExtra("phone", addrBookData.tel.get(j));
					break;
				case 1:
					Editintent.putExtra("secondary_phone", addrBookData.tel.get(j));
					break;
				case 2:
					Editintent.putExtra("tertiary_phone", addrBookData.tel.get(j));
					break;
			}
		}

		// メールアドレス
		for (int j = 0; j < addrBookData.mail.size(); j++) {
			switch (j) {
				case 0:
					Editintent.putExtra("email", addrBookData.mail.get(j));
					break;
				case 1:
					Editintent.putExtra("secondary_email", addrBookData.mail.get(j));
					break;
				case 2:
					Editintent.putExtra("tertiary_email", addrBookData.mail.get(j));
					break;
			}

		}
		// 住所
		Editintent.putExtra("postal", addrBookData.addr);
		// 補足事項
		Editintent.putExtra("notes", addrBookData.note);

		try {

			startActivity(Editintent);

		} catch (Exception e) {

			// Any failure to start the contact editor, not just a missing activity, ends in this
			// toast.
			Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
		}
	}

	private String getAddressAddrBook() {
		AddressBookData addrBookData = AddressBookData.createAddressBookData(icon.getSource().getRawData());
		return addrBookData.name;
	}

	private void clickActionMail() {
		//初期処理
		if (addrBookItem != null) {
			Action action = new Action();
			Params params = new Params();

			//アドレス帳のメールアドレス取得
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < addrBookItem.mail.length; i++) {
				if (addrBookItem.mail[i] != null && addrBookItem.mail[i].length() > 0) {
					list.add(addrBookItem.mail[i]);
				}
			}

			//メールアドレスが無い場合はダミーを入れておく
			if (list.size() == 0) {
				list.add(new String(""));
			}

			// Two or more addresses open a chooser; one address, including the blank placeholder,
			// goes straight to the mailer.
			if (list.size() > 1) {
				action.setType("MailSelect");
				params.setEmail(list.toArray(new String[list.size()]));
			} else {
				action.setType("Mail");
				params.setAddress(list.get(0));
			}

			action.setParams(params);
			//変換結果のアクションを実行
			LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
		} else {
			//初期処理
			Action action = new Action();
			Params params = new Params();

			action.setType("Mail");

			//宛先
			String address = lp.getConcatMailToAddress();
			if (address != null && address.length() > 0) {
				params.setAddress(address);
			}

			//件名
			String subject = lp.getSubject();
			if (subject != null && subject.length() > 0) {
				params.setSubject(subject);
			}

			//本文
			String body = lp.getBody();
			if (body != null && body.length() > 0) {
				params.setBody(body);
			}

			action.setParams(params);
			//変換結果のアクションを実行
			LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
		}

	}

	/**
	 * Builds the action only to mirror clickActionMail; the value returned is the first address,
	 * or "" when the contact has none.
	 */
	public String getActionMail() {
		if (addrBookItem != null) {
			Action action = new Action();
			Params params = new Params();

			//アドレス帳のメールアドレス取得
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < addrBookItem.mail.length; i++) {
				if (addrBookItem.mail[i] != null && addrBookItem.mail[i].length() > 0) {
					list.add(addrBookItem.mail[i]);
				}
			}

			//メールアドレスが無い場合はダミーを入れておく
			if (list.size() == 0) {
				list.add(new String(""));
			}

			if (list.size() > 1) {
				action.setType("MailSelect");
				params.setEmail(list.toArray(new String[list.size()]));
			} else {
				action.setType("Mail");
				params.setAddress(list.get(0));
			}

			action.setParams(params);
			return list.get(0);
		} else {
			return lp.getConcatMailToAddress();
		}
	}

	private void clickActionJumpPage() {
		String siteText = null;
		if (icon != null) {
			siteText = icon.getIconURL();
		}

		// Non-empty pickup cell text takes precedence over the icon URL as the site shown in the
		// dialog.
		if (pickupCellText != null) {
			CharSequence chars = pickupCellText.getText();
			if ((chars != null) && (0 < chars.length())) {
				siteText = chars.toString();
			}
		}

		JumpPageDialogFragment dialogFragment = new JumpPageDialogFragment();
		dialogFragment.setSiteText(siteText);
		dialogFragment.setListener(new JumpPageDialogFragment.OnClickListener() {
			@Override
			public void onOkClick() {
				clickActionWebview();
			}
		});
		DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
	}

	private void clickActionWebview() {

		String rawData = icon.getURL();

		//PlayストアのURLの場合
		if (rawData.startsWith("https://play.google.com/store/apps/details?id=")) {
			// Playストアアプリで開く
			String appURL = "market://details?id=" + rawData.split("id=")[1];

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appURL));
			// No ActivityNotFoundException handling here or in the PDF branch, so a device without
			// a matching app will throw.
			startActivity(intent);
			return;
		}

		//PDFまたはmarket://の場合は外部アプリで開く
		if(rawData.endsWith(".pdf") || rawData.startsWith("market://")) {
			Uri uri = Uri.parse(rawData);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			return;
		}
		Action action = new Action();
		Params params = new Params();

		action.setType("URL");

		if (icon.getType().equals("PlainMail")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainText")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainAddress")) {

			// Address-book results carry their URL in addrBookItem; every other type takes the
			// first URL found in the raw text, which may be null if none exists.
			params.setData(addrBookItem.url);
		} else {
			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		}

		params.setFrom("Result");

		action.setParams(params);

		//閲覧回数をログに記録する
		if (SettingsV4.getInstance().getBrowserSettings() == 0) {
			LogManager.getInstance().addLogByViewCounts("Web_View", "", true);
		}

		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);

	}

	/**
	 * Returns the same URL that clickActionWebview would open, without the Play Store or PDF
	 * shortcuts.
	 */
	private String getActionWebView() {
		Action action = new Action();
		Params params = new Params();

		action.setType("URL");

		if (icon.getType().equals("PlainMail")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainText")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainAddress")) {

			params.setData(addrBookItem.url);
		} else {
			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		}
		return params.getData();
	}

	/**
	 * 電話ボタン
	 */
	public void clickActionTel() {
		Action action = new Action();
		Params params = new Params();

		//アドレス帳の電話番号取得
		ArrayList<String> list = new ArrayList<String>();
		// Assumes addrBookItem is set; only address-book results reach the phone action.
		for (int i = 0; i < addrBookItem.tel.length; i++) {
			if (addrBookItem.tel[i] != null && addrBookItem.tel[i].length() > 0) {
				list.add(addrBookItem.tel[i]);
			}
		}

		//電話番号が無い場合はダミーを入れておく
		if (list.size() == 0) {
			list.add(new String(""));
		}

		if (list.size() > 1) {
			action.setType("TelSelect");
			params.setTel(list.toArray(new String[list.size()]));
		} else {
			action.setType("Tel");
			params.setData(list.get(0));
		}

		action.setParams(params);
		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);

	}

	private String getActionTel() {

		//アドレス帳の電話番号取得
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < addrBookItem.tel.length; i++) {
			if (addrBookItem.tel[i] != null && addrBookItem.tel[i].length() > 0) {
				list.add(addrBookItem.tel[i]);
			}
		}

		//電話番号が無い場合はダミーを入れておく
		if (list.size() == 0) {
			list.add(new String(""));
		}
		return list.get(0);
	}

	/**
	 * ショップボタン
	 */
	private void clickActionShop() {
		Action action = new Action();
		Params params = new Params();

		action.setType("Shop");

		//構築結果をセット
		params.setData(icon.getSource().getRawData());

		action.setParams(params);
		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
	}

	/**
	 * 「Function」アクションを実行する
	 */
	private void clickActionFunction() {
		Action action = new Action();
		Params params = new Params();

		action.setType("Function");

		//構築結果をセット
		//アドレス帳の場合全ての項目を渡す
		if (addrBookItem != null) {
			// Address-book and bookmark results pass their concatenated fields; the raw source is
			// still sent separately below.
			params.setData(addrAllItemString.toString());
		}
		//ブックマーク帳の場合全ての項目を渡す
		else if (bookMarkItem != null) {
			params.setData(bookMarkAllItem.toString());
		}
		//アクション自動起動の項目のみ渡す
		else {
			params.setData(icon.getSource().getRawData());
		}

		params.setSourceRawdata(this.icon.getSource().getRawData());
		params.setSourceType(this.icon.getSource().getType());

		params.setIconType(this.icon.getType());

		action.setParams(params);
		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
	}

	private void clickActionFindFirstUrl() {
		Action action = new Action();
		Params params = new Params();

		action.setType("URL");

		params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));

		action.setParams(params);

		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
	}

	private void clickActionDisplayQR() {
		QRDisplayFragment frag = new QRDisplayFragment();
		Bundle bundle = new Bundle();
		String rawData = icon.getSource().getRawData();
		bundle.putString("caption", rawData);
		bundle.putString("freetext", rawData);

		//QR生成履歴に追加
		QRHistoryManager.getInstance().addData(new QRHistoryData(3, TimeUtil.getGMT(), rawData, rawData));
		try {
			// A failed history save is ignored so the QR display still opens.
			QRHistoryManager.getInstance().save();
		} catch (Exception e) {
		}

		//QR表示画面へ遷移
		replaceFragment(frag, "test", true, bundle);
	}

	/**
	 * カロリーチェックリンク押下時処理
	 */
	private void clickActionCaloriecheck() {
		try {
			String iconitId = User.getInstance().getIconitId();
			String rawData = "";
			String goodsName = "";
			if (icon != null) {
				rawData = icon.getSource().getRawData();
			}
			if (goods != null) {
				goodsName = goods.goods_name;
			}
			// The ID is sent only as a SHA-1 hash, and an empty ID stays empty rather than being
			// hashed.
			if (iconitId == null || iconitId.length() == 0) {
				iconitId = "";
			} else {
				iconitId = SHA1Util.encrypt(iconitId);
			}
			if (rawData == null || rawData.length() == 0) {
				rawData = "";
			}
			if (goodsName == null || goodsName.length() == 0) {
				goodsName = "";
			}

			// The code and goods name are URL-encoded in UTF-8, but the hash is inserted as-is.
			String url = String.format("https://calorie.example/diet/redirect.php?iconit_id=%1$s&code=%2$s&goods_name=%3$s"
					, iconitId
					, URLEncoder.encode(rawData, "UTF-8")
					, URLEncoder.encode(goodsName, "UTF-8")
			);
			//閲覧回数をログに記録する
			LogManager.getInstance().addLogByViewCounts("Search_Product_Calorie", "", true);

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any failure the page still opens with all three parameters blank.
			String url = String.format("https://calorie.example/diet/redirect.php?iconit_id=%1$s&code=%2$s&goods_name=%3$s"
					, ""
					, ""
					, ""
			);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void clickActionMonotalk() {

		String rawData;

		try {
			if (icon != null) {
				rawData = icon.getSource().getRawData();
			} else {
				rawData = "";
			}
			if (rawData == null || rawData.length() == 0) {
				rawData = "";
			}
			// The encoded raw data becomes the last path segment of the product page URL.
			String url = String.format("http://www.products.example/p/monotalk/%s"
					, URLEncoder.encode(rawData, "UTF-8")
			);
			//閲覧回数をログに記録する
			LogManager.getInstance().addLogByViewCounts("Search_Product_Monotalk", "", true);
			showWebViewActivity(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//共通系
	/**
	 * コピーボタン
	 */
	private void clickActionCopy() {
		ClipboardManager mgr = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		String rawData = "";
		//アドレス帳の場合全ての項目を渡す
		if (addrBookItem != null) {
			rawData = addrAllItemString.toString();
		}
		//ブックマークの場合全ての項目を渡す
		else if (bookMarkItem != null) {
			rawData = bookMarkAllItem.toString();
		}
		//アクション自動起動の項目のみ渡す
		else {
			rawData = icon.getSource().getRawData();
		}
		ClipData.Item item = new ClipData.Item(rawData);
		String[] mimeType = new String[1];
		mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
		// The "text_data" label and plain-text MIME type mark the clip as plain text.
		ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
		mgr.setPrimaryClip(cd);

//		クリップボードにコピーしましたのtoastを表示させないようにする。
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
			Toast.makeText(getActivity().getApplicationContext(), R.string.success_copy, Toast.LENGTH_SHORT).show(); //コピーに成功しました
		}
	}


	/**
	 * シェアボタン
	 */
	private void clickActionShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String rawData = "";

		//アドレス帳の場合全ての項目を渡す
		if (addrBookItem != null) {
			rawData = addrAllItemString.toString();
		}
		//ブックマークの場合全ての項目を渡す
		else if (bookMarkItem != null) {
			rawData = bookMarkAllItem.toString();
		}
		//アクション自動起動の項目のみ渡す
		else {
			rawData = icon.getSource().getRawData();
		}
		intent.putExtra(Intent.EXTRA_TEXT, rawData);

		try {
			// A chooser is always shown, even when one app could handle the text.
			startActivity(Intent.createChooser(intent, null));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity().getApplicationContext(),
					MyApplication.getResourceString(R.string.activity_not_found_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
