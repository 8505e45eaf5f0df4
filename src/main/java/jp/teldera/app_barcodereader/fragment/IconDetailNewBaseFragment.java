/*
 * Abstract base for icon detail screens. It inflates the shared detail layout and holds the views
 * and icon data that subclasses fill in through doBasicInitialize. It turns the connect
 * controller's observer on while the fragment is resumed and off when it pauses. When the view is
 * destroyed, it cleans up the layout and deletes the local cache folder.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.StorageUtil;

/**
 * アイコン詳細画面
 *
 */
public abstract class IconDetailNewBaseFragment extends ConnectFragmentV4 implements View.OnClickListener {

	protected ViewGroup baseLayout;

	protected LinearLayout contentsLayout;
	protected LinearLayout titleBar;
	protected View basicDataView;

	protected TextView genderData;
	protected TextView birthDayData;

	protected ListView listView;

	protected boolean isAutoStart;

	protected BaseIconV4 icon;
	protected BaseIconV4[] icons;
	protected boolean isSetCoverImage;

	/**
	 * Casts the host activity, so this throws ClassCastException unless the fragment sits in a
	 * BaseFragmentActivity.
	 */
	protected void setTitleCaption(String title) {
		((BaseFragmentActivity)getActivity()).setActionBarCaption(title);
	}

	public static final int REQUEST_ICON_DELETE = 0;
	protected PopupWindow menuPopupWindow;

	/**
	 * Does nothing here; subclasses override it to handle their own clicks.
	 */
	@Override
	public void onClick (View v) {
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_icon_detail, container, false);
		return baseLayout;
	}

	@Override
	public void onResume () {
		super.onResume();
		// Paired with the disable call in onPause, so connection callbacks are observed only while
		// the screen is in the foreground.
		getConnectController().enableObserver();
	}

	@Override
	public void onPause () {
		super.onPause();
		getConnectController().disableObserverWait();
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// The whole local cache folder is removed recursively each time a detail view is
		// destroyed, not only files from this screen.
		MyApplication.cleanupView(baseLayout);

		//cacheフォルダの削除
		LocalStorageV4.recursiveRemoveFile(StorageUtil.getLocalCacheDir());
	}

	protected abstract void doBasicInitialize ();
}
