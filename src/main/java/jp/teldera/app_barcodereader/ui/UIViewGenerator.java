/*
 * Builds the screen title bar and the per-screen popup menus. Each menu method takes an empty
 * popup from UIPartsGenerator.createBasicPopupWindow, finds its menu_base container and appends
 * styled buttons in a fixed order. Each button is tagged with a resource id and wired to the given
 * fragment or activity as its click listener, which tells the actions apart by that id. The popup
 * is returned without being shown, so the caller decides where and when to display it.
 */
package jp.teldera.app_barcodereader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MemopadActivity;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.fragment.GMOResearchFragment;
import jp.teldera.app_barcodereader.fragment.HistoryFragment;
import jp.teldera.app_barcodereader.fragment.QRDisplayFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;

public class UIViewGenerator{
	/**
	 * Fills layout in place with the inflated action bar on a black background and returns the
	 * same object. host must be either an Activity or a Fragment attached to an activity, because
	 * getActivity() is dereferenced. Any other object leaves layout untouched.
	 */
	public static LinearLayout createTitleBar(Object host, LinearLayout layout){
		Context context = null;

		if(host instanceof Fragment){
			context = ((Fragment)host).getActivity().getApplicationContext();
		}else if(host instanceof Activity){
			context = ((Activity)host).getApplicationContext();
		}else{
			return layout;
		}

		layout.setOrientation(	LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		ViewGroup sourceInstance = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.view_actionbar, null);
		// FrameLayout params are not LinearLayout's own type, so LinearLayout converts them when
		// the view is added; the match_parent width and height carry over.
		layout.addView(sourceInstance,
							new FrameLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																	ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

	/**
	 * Adds two buttons, save image then share image, in that order; fragment receives clicks from
	 * both.
	 */
	public static PopupWindow createQRDisplayMenu(QRDisplayFragment fragment){
		Context context = fragment.getActivity().getApplicationContext();

		PopupWindow menu = UIPartsGenerator.createBasicPopupWindow(context);
		// The lookup relies on the popup layout containing a view group with id menu_base, and
		// each menu method below does the same lookup. fragment must be attached, since
		// getActivity() is dereferenced to get the context.
		ViewGroup target = menu.getContentView().findViewById(R.id.menu_base);

		Button sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.save_image);
		sourceInstance.setText(R.string.save_image);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_imgdl, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.share_image);
		sourceInstance.setText(R.string.share_image);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_share, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		return menu;
	}

	/**
	 * Adds share and full-text copy buttons; activity handles both ids.
	 */
	public static PopupWindow createTextMenu(TextActivity activity){
		Context context = activity.getApplicationContext();

		PopupWindow menu = UIPartsGenerator.createBasicPopupWindow(context);
		ViewGroup target = menu.getContentView().findViewById(R.id.menu_base);

		Button sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.text_share);
		sourceInstance.setText(R.string.share);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_share, 0, 0, 0);
		sourceInstance.setOnClickListener(activity);
		target.addView(sourceInstance);

		sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.text_copy);
		sourceInstance.setText(R.string.full_text_copy);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_other, 0, 0, 0);
		sourceInstance.setOnClickListener(activity);
		target.addView(sourceInstance);

		return menu;
	}

	/**
	 * Adds share and open-in-browser buttons; fragment handles both ids.
	 */
	public static PopupWindow createWebViewMenu(WebViewFragment fragment){
		Context context = fragment.getActivity().getApplicationContext();

		PopupWindow menu = UIPartsGenerator.createBasicPopupWindow(context);
		ViewGroup target = menu.getContentView().findViewById(R.id.menu_base);

		Button sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.web_view_share);
		sourceInstance.setText(R.string.share);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_share, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.web_view_browser);
		sourceInstance.setText(R.string.open_browser);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_browser, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		return menu;
	}

	/**
	 * isEdit sets the button count: true gives share then delete, and false gives share alone.
	 */
	public static PopupWindow createMemopadMenu(MemopadActivity activity, boolean isEdit){
		Context context = activity.getApplicationContext();

		PopupWindow menu = UIPartsGenerator.createBasicPopupWindow(context);
		ViewGroup target = menu.getContentView().findViewById(R.id.menu_base);

		Button sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.memopad_share);
		sourceInstance.setText(R.string.share);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_share, 0, 0, 0);
		sourceInstance.setOnClickListener(activity);
		target.addView(sourceInstance);

		if(isEdit){
			sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
			sourceInstance.setId(R.id.memopad_delete);
			sourceInstance.setText(R.string.delete);
			sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_delete, 0, 0, 0);
			sourceInstance.setOnClickListener(activity);
			target.addView(sourceInstance);
		}

		return menu;
	}

	/**
	 * Adds export and edit buttons, with ids save and edit, both sent to fragment's click handler.
	 */
	public static PopupWindow createHistoryMenu(HistoryFragment fragment){
		Context context = fragment.getActivity().getApplicationContext();

		PopupWindow menu = UIPartsGenerator.createBasicPopupWindow(context);
		ViewGroup target = menu.getContentView().findViewById(R.id.menu_base);

		Button sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.save);
		sourceInstance.setText(R.string.history_export);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_download, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.edit);
		sourceInstance.setText(R.string.edit);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_edit, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		return menu;
	}

	/**
	 * The first button reuses R.id.edit, the same id as in createHistoryMenu. The two do not clash
	 * because each menu reports clicks to its own fragment.
	 */
	public static PopupWindow createGMOResearchMenu(GMOResearchFragment fragment){
		Context context = fragment.getActivity().getApplicationContext();

		PopupWindow menu = UIPartsGenerator.createBasicPopupWindow(context);
		ViewGroup target = menu.getContentView().findViewById(R.id.menu_base);

		Button sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.edit);
		sourceInstance.setText(R.string.gmoresearch_userattr);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_edit, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		sourceInstance = UIPartsGenerator.createPopupWindowButton(context);
		sourceInstance.setId(R.id.contact);
		sourceInstance.setText(R.string.gmoresearch_contact);
		sourceInstance.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sm_other, 0, 0, 0);
		sourceInstance.setOnClickListener(fragment);
		target.addView(sourceInstance);

		return menu;
	}
}
