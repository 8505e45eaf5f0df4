package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;

// Sets up the result views for a decoded icon: finds the button and parent layouts, attaches
// click listeners, and fills in the text for web, shop, tel, mail, address book and pickup cell actions.
public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {
	private			ImageView		telBtn;
	private			View		telBtn_2;

	private			ImageView		shopBtn;
	private			View		shopBtn_2;

	private			ImageView		addrbookBtn;
	private			View		addrbookBtn_2;

	private			ImageView		mailBtn;
	private			View		mailBtn_2;


	private			ImageView		webviewBtn;
	private			View		webviewBtn_2;

	private 		ViewGroup 	mail_parent;
	private 		ViewGroup 	text_parent;
	private 		ViewGroup 	addr_parent;
	private 		ViewGroup 	tel_parent;
	private 		ViewGroup 	shop_parent;
	private 		ViewGroup 	web_parent;

	private ImageView next_textBtn;
	private ImageView next_addrbookBtn;
	private ImageView next_mailBtn;
	private ImageView next_telBtn;
	private ImageView next_shopBtn;
	private ImageView next_webviewBtn;


	private TextView text;

	private ImageView pickupCellIcon;

	private TextView pickupCellText;

	private ImageView pickupCellArrow;

	private TextView jan_caption;

	private View addIconBtn_image;

	private ViewGroup baseLayout;

	private TextView textView_pickup;

	private TextView comment_to_get_point_text;

	private BaseIconV4 icon;

	private Parameter param;

	private int showType;

	/**
	 * Finds each action row, attaches this fragment as the click handler, hides rows whose buttons
	 * are unclickable, and fills the visible rows' labels. Any exception in that setup is printed
	 * and skipped.
	 */
	@Override
	public void doBasicInitializeAfter() {
		try {
			text_parent = (ViewGroup) baseLayout.findViewById(R.id.text_parent);
			addr_parent = (ViewGroup) baseLayout.findViewById(R.id.addrbook_btn_parent);
			mail_parent = (ViewGroup) baseLayout.findViewById(R.id.mail_btn_parent);
			web_parent	= (ViewGroup) baseLayout.findViewById(R.id.webview_btn_parent);
			tel_parent	= (ViewGroup) baseLayout.findViewById(R.id.tel_btn_parent);
			shop_parent	 = (ViewGroup) baseLayout.findViewById(R.id.shop_btn_parent);

			addrbookBtn_2 = baseLayout.findViewById(R.id.addrbook_btn_2);
			mailBtn_2 = baseLayout.findViewById(R.id.mail_btn_2);
			telBtn_2 = baseLayout.findViewById(R.id.tel_btn_2);
			shopBtn_2 = baseLayout.findViewById(R.id.shop_btn_2);
			webviewBtn_2 = baseLayout.findViewById(R.id.webview_btn_2);


			addrbookBtn_2.setOnClickListener(this);
			mailBtn_2.setOnClickListener(this);
			telBtn_2.setOnClickListener(this);
			shopBtn_2.setOnClickListener(this);
			webviewBtn_2.setOnClickListener(this);

			next_textBtn = (ImageView) baseLayout.findViewById(R.id.text_next);
			next_addrbookBtn = (ImageView) baseLayout.findViewById(R.id.addrbook_next);
			next_mailBtn = (ImageView) baseLayout.findViewById(R.id.mail_next);
			next_telBtn = (ImageView) baseLayout.findViewById(R.id.tel_next);
			next_shopBtn = (ImageView) baseLayout.findViewById(R.id.shop_next);
			next_webviewBtn = (ImageView) baseLayout.findViewById(R.id.webview_next);

			next_addrbookBtn.setOnClickListener(this);
			next_mailBtn.setOnClickListener(this);
			next_telBtn.setOnClickListener(this);
			next_shopBtn.setOnClickListener(this);
			next_webviewBtn.setOnClickListener(this);


			// A button's clickable flag decides whether its whole row is shown. An unclickable
			// button hides the parent layout instead of filling in text.
			if (webviewBtn.isClickable() == false) {
				web_parent.setVisibility(View.GONE);
			} else {
				// Fallback chain for the web row: the web action value, then the icon title, then
				// the raw decoded data. Null and empty both count as missing.
				String val = getActionWebView();
				if(val == null || val.length() == 0) {
					val = icon.getIconTitleForIconDetailDecodeResult();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
				}
				((TextView)webviewBtn_2).setText(val);
				textView_pickup.setVisibility(View.VISIBLE);
			}
			if (shopBtn.isClickable() == false) {
				shop_parent.setVisibility(View.GONE);
			}else{
				// Text already on the shop button is kept. Only an empty label is replaced with
				// the raw data.
				if (((TextView)shopBtn_2).getText().length() < 1){
					((TextView)shopBtn_2).setText(icon.getSource().getRawData());
				}
			}
			if (telBtn.isClickable() == false) {
				tel_parent.setVisibility(View.GONE);
			}  else {
				// Tel and mail fall back directly to the raw data, with no title step.
				String val = getActionTel();
				if(val == null || val.length() == 0) {
					val = icon.getSource().getRawData();
				}
				((TextView)telBtn_2).setText(val);
			}
			if (mailBtn.isClickable() == false) {
				mail_parent.setVisibility(View.GONE);
			} else {
				String val = getActionMail();
				if(val == null || val.length() == 0) {
					val = icon.getSource().getRawData();
				}
				((TextView)mailBtn_2).setText(val);
			}
			if (addrbookBtn.isClickable() == false) {
				addr_parent.setVisibility(View.GONE);
			} else {
				// The address-book branch runs after the tel and mail checks, so it hides those
				// two rows even when their buttons are clickable. Moving it earlier would let tel
				// or mail show again.
				tel_parent.setVisibility(View.GONE);
				mail_parent.setVisibility(View.GONE);
				String val = getAddressAddrBook();
				if(val == null || val.length() == 0) {
					val = icon.getIconTitleForIconDetailDecodeResult();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
				}
				// Semicolons and backslashes are stripped only when the first one sits after index
				// 0. A string starting with either character is left as it is, including any later
				// occurrences.
				if (val.indexOf(";") > 0) {
					val = val.replace(";", "");
				}
				if (val.indexOf("\\") > 0) {
					val = val.replace("\\", "");
				}

				((TextView)addrbookBtn_2).setText(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This sits outside the try block, so the add-icon button is still hidden when a lookup
		// above throws partway through.
		if (param.fromPlainIcon) {
			if (addIconBtn_image != null) {
				addIconBtn_image.setVisibility(View.GONE);
			}
		}

		// This also sits outside the try, so text_parent must have been found. If the lookup above
		// failed, this line throws.
		if (text_parent.getVisibility() == View.VISIBLE) {
			OnClickListener clicker = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The activity is started from a new worker thread. Looper.prepare gives
						// that thread a looper first, and the text is read from the view at click
						// time.
						Thread thread = new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								BaseAction action = new BaseAction();
								Params params = new Params();
								params.setData(text.getText().toString());
								action.setParams(params);
								Intent intent = new Intent(getActivity(), TextActivity.class);
								intent.putExtra("action", action);
								intent.putExtra("mode", "2");
								getActivity().startActivity(intent);
							}
						};
						thread.start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			text.setOnClickListener(clicker);
			if(next_textBtn != null) {
				next_textBtn.setOnClickListener(clicker);
			}
		}
		// The URL title wins over any text chosen for the web row above. It is written even when
		// that row has been set to GONE.
		String subtitle = icon.getUrlTitle();
		if(subtitle != null && subtitle.length() > 0){
			((TextView)webviewBtn_2).setText(subtitle);
		}
	}

	/**
	 * Fills the single pickup cell for the action chosen by showType. Each branch uses the same
	 * fallback chain as the matching row in doBasicInitializeAfter: 1 web, 0 shop, 4 tel, 2 mail,
	 * 3 address book. Any other value leaves the text unchanged.
	 */
	@Override
	public void doBasicInitializeAfterQR(){
		try{
			pickupCellText.setOnClickListener(this);
			pickupCellArrow = (ImageView)baseLayout.findViewById(R.id.pickup_cell_arrow);
			pickupCellArrow.setOnClickListener(this);
			if(pickupCellIcon.isClickable()){
				if (showType == 1){
					String val = getActionWebView();
					if(val == null || val.length() == 0) {
						val = icon.getIconTitleForIconDetailDecodeResult();
						if(val == null || val.length() == 0) {
							val = icon.getSource().getRawData();
						}
					}
					pickupCellText.setText(val);
				}else if (showType == 0){
					if (pickupCellText.getText().length() < 1){
						pickupCellText.setText(icon.getSource().getRawData());
					}
				}else if (showType == 4){
					String val = getActionTel();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
					pickupCellText.setText(val);
				}else if(showType == 2){
					String val = getActionMail();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
					pickupCellText.setText(val);
				}else if (showType == 3){
					String val = getAddressAddrBook();
					if(val == null || val.length() == 0) {
						val = icon.getIconTitleForIconDetailDecodeResult();
						if(val == null || val.length() == 0) {
							val = icon.getSource().getRawData();
						}
					}
					if (val.indexOf(";") > 0) {
						val = val.replace(";", "");
					}
					if (val.indexOf("\\") > 0) {
						val = val.replace("\\", "");
					}
					pickupCellText.setText(val);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if (param.fromPlainIcon) {
			if (addIconBtn_image != null) {
				addIconBtn_image.setVisibility(View.GONE);
			}
		}

		// A non-empty URL title replaces whatever the pickup cell text was set to above, whatever
		// the showType.
		String subtitle = icon.getUrlTitle();
		if(subtitle != null && subtitle.length() > 0){
			pickupCellText.setText(subtitle);
		}
	}

	/**
	 * Fills the JAN caption with the raw data only when an icon is present. The point caption is
	 * set only if that view exists.
	 */
	@Override
	public void doBasicInitializeAfterJan() {
		if (param.fromPlainIcon) {
			if (addIconBtn_image != null) {
				addIconBtn_image.setVisibility(View.GONE);
			}
		}
		if(icon != null) {
			jan_caption.setText(icon.getSource().getRawData());
		}
		if (comment_to_get_point_text != null) {
			comment_to_get_point_text.setText(R.string.review_get_point_simple);
		}
	}

}
