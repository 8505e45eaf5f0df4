/*
 * Base activity for the app's screens. It hosts fragments in R.id.container, builds a three-layer
 * title bar, and lazily creates one connection controller and one resource connector that are
 * cancelled through progress-dialog listeners or when the activity pauses. The isAbort flag is set
 * in onPause and cleared in onCreate and onResume; while it is set, key events are dropped and
 * fragment replacements are handed to the current internal fragment to run later. Fragment classes
 * are saved in the instance state and matched again after recreation. Each resume may also log a
 * per-month usage count kept in SettingsV4.
 */
package jp.teldera.app_barcodereader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.MyAsyncTaskManager;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectClientController;
import jp.teldera.app_barcodereader.connect.IConnectResponse;
import jp.teldera.app_barcodereader.connect.IConnectServerMessageResponse;
import jp.teldera.app_barcodereader.connect.ResourceConnect;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.fragment.BaseFragment;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.device.DeviceInfo;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.server.ServerInfo;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LocaleUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * Connection clients report back through IConnectResponse and IConnectServerMessageResponse.
 * onConnect, onConnectNotSuccess and onConnectDropped are final, so subclasses cannot change how
 * those callbacks are handled.
 */
public class BaseFragmentActivity extends FragmentActivity implements IConnectResponse, IConnectServerMessageResponse {

	/**
	 * Null until getConnectController first creates it; execAutoCancelNecessary and
	 * progressCancelListener do nothing while it is still null.
	 */
	protected ConnectClientController connect;
	/**
	 * Created on first call to getResouceConnect; progressResouceCancelListener cancels it only
	 * once it exists.
	 */
	private ResourceConnect rc;

	/**
	 * Double-checked creation under the activity's monitor, so every caller gets the same
	 * instance, built with this activity.
	 */
	public ResourceConnect getResouceConnect() {
		if(rc == null) {
			synchronized(this) {
				if(rc == null) {
					rc = new ResourceConnect(this);
				}
			}
		}
		return rc;
	}

	/**
	 * Callers attach this listener to their own progress dialog so that cancelling the dialog
	 * cancels rc's asynchronous work.
	 */
	public DialogInterface.OnCancelListener getProgressResourceCancelListener() {
		return progressResouceCancelListener;
	}

	/**
	 * Creates a dialog only when none is tracked, so a second call while one is open does nothing.
	 * Cancelling the dialog runs progressCancelListener, which cancels the connect controller
	 * asynchronously.
	 */
	public void showProgressDialog(int msgId, final boolean editableCancel) {
		synchronized(this) {
			if(progressDialog == null) {
				progressDialog = DialogUtil.showConnectProgressDialog(this, msgId, editableCancel, progressCancelListener);
			}
		}
	}

	/**
	 * A failed dismiss is printed and ignored; the field is cleared either way so the next
	 * showProgressDialog can open a fresh dialog.
	 */
	public void closeProgressDialog() {
    	try{
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	progressDialog = null;
	}

	/**
	 * Reports only whether the field is set; it stays true from showProgressDialog until
	 * closeProgressDialog, including after a user cancel.
	 */
	public boolean isShowingProgressDialog() {
		return progressDialog != null;
	}

	public static final String BUNDLE_FRAGMENT = "currentFragment";
	/**
	 * Evaluates to "internalcurrentFragment".
	 */
	public static final String BUNDLE_INTERNAL_FRAGMENT = "internal" + BUNDLE_FRAGMENT;
	/**
	 * True from onPause until the next onCreate or onResume; read through isAbort() by
	 * dispatchKeyEvent and the replaceFragment methods.
	 */
	private boolean isAbort;

	/**
	 * Class of the internal fragment saved before recreation; kept until a fragment of exactly
	 * this class registers through check_internal_fragment_restore.
	 */
	protected Class<?> internal_current_fragment_restore;
	protected BaseFragment internal_current_fragment;

	protected boolean topAreaGone;
	public void setTopAreaGone(boolean topAreaGone) {this.topAreaGone = topAreaGone;}
	public boolean isTopAreaGone() {return topAreaGone;}

	private LinearLayout titleBar;
	public void setTitleBarVisible(int visible) { if(titleBar != null) { titleBar.setVisibility(visible); }}
	public ViewGroup getTitleBar() { return titleBar; }

	/**
	 * On a first launch the bundle is null; the resulting exception is swallowed and the field
	 * stays null.
	 */
	protected void internal_fragment_restore(Bundle savedInstanceState) {
		try {
			internal_current_fragment_restore = (Class<?>)savedInstanceState.getSerializable(BUNDLE_INTERNAL_FRAGMENT);
		} catch(Exception e) {}
	}

	/**
	 * Matches only when no internal fragment is set yet, and only by the exact class, so a
	 * subclass does not match. A match consumes the pending class, so later fragments are not
	 * adopted.
	 */
	public void check_internal_fragment_restore(BaseFragment newFragment) {
		if(internal_current_fragment == null && internal_current_fragment_restore != null) {
			Class<?> thisFragClz = newFragment.getClass();
			if(thisFragClz.equals(internal_current_fragment_restore)) {
				internal_current_fragment_restore = null;
				internal_current_fragment = newFragment;
			}
		}
	}

	/**
	 * Runs once on the next onResume and is then cleared.
	 */
	protected Runnable onceRunnable;
	public void setOnceResumeRunnable(Runnable r) { this.onceRunnable = r; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!MyApplication.isApplicationInitializeStarted()) {
			int uncaughtAction = 0;
			boolean isRestoreState = savedInstanceState != null;
			// The second argument is 1 when the activity is being restored from saved state and 0
			// on a fresh start.
			MyApplication.getMyApplication().onApplicationStart(uncaughtAction, isRestoreState ? 1 : 0, this.getClass(), null);
		}
		this.isAbort = false;

		// Registers on IconitStackIntent's activity stack; onDestroy removes it again.
		IconitStackIntent.pushActivity(this);

		// From device version 19 a locale change only updates the stored locale. Below 19,
		// onResume restarts the app instead. Any Throwable is ignored.
		if (DeviceUtil.getDeviceVersion() >= 19) {
			try {
				DeviceInfo deviceInfo = ClientInfo.getInstance().getDeviceInfo();
				if (deviceInfo != null && !deviceInfo.locale.equals(LocaleUtil.getLocaleAndCountory())) {
					deviceInfo.locale = LocaleUtil.getLocaleAndCountory();
				}
			} catch (Throwable e) {}
		}
		internal_fragment_restore(savedInstanceState);

		// Auto-cancel on pause is on by default; a subclass can turn it off after calling
		// super.onCreate.
		setOnPause2AutoConnectCancel(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Below version 19 a changed locale finishes this activity and starts BootActivity with
		// CLEAR_TOP. The return skips the rest of onResume, so isAbort keeps the value onPause
		// gave it.
		if (DeviceUtil.getDeviceVersion() < 19) {
			try {
				DeviceInfo deviceInfo = ClientInfo.getInstance().getDeviceInfo();
				if (deviceInfo != null && !deviceInfo.locale.equals(LocaleUtil.getLocaleAndCountory())) {
					deviceInfo.locale = LocaleUtil.getLocaleAndCountory();
					finish();
					Intent reloadIntent = new Intent(this, BootActivity.class);
					reloadIntent.setAction(Intent.ACTION_MAIN);
					reloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(reloadIntent);
					return;
				}
			} catch (Throwable e) {}
		}
		this.isAbort = false;

		IconitStackIntent parseIntent = IconitStackIntent.parseIntent(this);
		if(parseIntent.hasNext()) {
			parseIntent.post();
		}

		// Cleared after running so it fires once only.
		if(onceRunnable != null) {
			onceRunnable.run();
			onceRunnable = null;
		}
		// Runs on every resume; the method itself returns early on a second resume in the same
		// day.
		timesOfUsePerMonth();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before cancelling, so fragment replacements requested from now on are deferred
		// instead of committed.
		this.isAbort = true;
		execAutoCancelNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IconitStackIntent.remove(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While paused, key events are reported as consumed and never reach the views.
		if(isAbort()) {
			LogUtil.s("keyEvent を破棄しました。");
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Hook that setActionBarIconClickable calls after changing the icon; empty here.
	 */
	protected void updateLayout() {

	}

	/**
	 * Posts to the UI thread. If the activity is paused, the transaction is handed to the current
	 * internal fragment through setOnceRunnable; if there is no internal fragment it is dropped.
	 * Otherwise it runs at once. The fragment must be a BaseFragment, or the cast in the
	 * transaction throws.
	 */
	public void replaceFragment(final Fragment fragment, final String tag, final boolean inbackStack, final Bundle args, final String stackName) {
		final Runnable replaceFragmentImpl = new Runnable() {
			@Override
			public void run() {
				LogUtil.s(">>replaceFragment");
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				fragment.setArguments(args);
				transaction.replace(R.id.container, fragment, tag);
				if(inbackStack) {
					transaction.addToBackStack(stackName);
				}
				// Recorded before the commit so getInternalCurrentFragment sees the new fragment
				// immediately.
				internal_current_fragment = (BaseFragment) fragment;
				// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
				// after state has been saved.
				transaction.commitAllowingStateLoss();
			}
		};
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAbort()) {
					LogUtil.s("中断を検知しました");
					LogUtil.s(" >>setOnceRunnable");
					BaseFragment fragment = getInternalCurrentFragment();
					if(fragment != null) {
						fragment.setOnceRunnable(replaceFragmentImpl);
					}
				} else {
					replaceFragmentImpl.run();
				}
			}
		});
	}

	public void replaceFragment(Fragment fragment, String tag, boolean inbackstack, Bundle args){
		replaceFragment(fragment, tag, inbackstack, args, null);
	}

	public void replaceFragmentNotPopback(Fragment nextFragment, Bundle args) {
		// Uses the fixed tag "test" and the back-stack name "not_popback", and the transaction is
		// added to the back stack.
		replaceFragment(nextFragment, "test", true, args, "not_popback");
	}
	/**
	 * Same deferral rules as replaceFragment, but nothing is added to the back stack, and a plain
	 * commit() is used, which throws if state has already been saved.
	 */
	public void replaceFragmentNotPopbackReally(final Fragment fragment, final String tag, final Bundle args){
		final Runnable replaceFragmentNotPopbackReallyImpl = new Runnable() {
			@Override
			public void run() {
				LogUtil.s(">>replaceFragment");
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				fragment.setArguments(args);
				transaction.replace(R.id.container, fragment, tag);
				internal_current_fragment = (BaseFragment) fragment;
				transaction.commit();
			}
		};
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAbort()) {
					LogUtil.s("中断を検知しました");
					LogUtil.s(" >>setOnceRunnable");
					BaseFragment fragment = getInternalCurrentFragment();
					if(fragment != null) {
						fragment.setOnceRunnable(replaceFragmentNotPopbackReallyImpl);
					}
				} else {
					replaceFragmentNotPopbackReallyImpl.run();
				}
			}
		});
	}


	public boolean popBackFragmentStack() {
		boolean pop = false;
		return pop;
	}

	private DialogInterface.OnCancelListener progressResouceCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(rc != null) {
				rc.cancelAsync();
			}
		}
	};

	private boolean isAutoConnectCancel;
	public void setOnPause2AutoConnectCancel(boolean isAutoConnectCancel) {
		this.isAutoConnectCancel = isAutoConnectCancel;
	}

	/**
	 * Called from onPause, so it blocks the UI thread. It cancels the controller, then waits for
	 * running async tasks and logs how long the wait took. Each step has its own try, so the join
	 * is still attempted if the cancel throws. Nothing happens if auto-cancel is off or the
	 * controller was never created.
	 */
	public void execAutoCancelNecessary() {
		if(isAutoConnectCancel && connect != null) {
			try {
				if(connect.connectCancel(false)) {
					LogUtil.s("connectAutoCancel.");
				}
			} catch(Exception e) {}
			try {
				if(MyAsyncTaskManager.getInstance().getExecutingCount() > 0) {
					LogUtil.s("join.");
					long start = System.currentTimeMillis();
					MyAsyncTaskManager.getInstance().joinAsyncTask();
					long end = System.currentTimeMillis();
					LogUtil.s("join end. used time: " + (end - start) + "ms");
				}
			} catch(Exception e) {}
		}
	}

	/**
	 * Must run after the content view containing R.id.titleBar is set. It caches the title-bar
	 * views, makes the icon non-clickable, and hides the optional buttons and layers 2 and 3. The
	 * visibility setters check for null, but setLayer2ndVisible does not, so it needs this method
	 * to have run first.
	 */
	public void createTitleBarImpl(Activity activity) {
		titleBar = (LinearLayout) activity.findViewById(R.id.titleBar);
		UIViewGenerator.createTitleBar(activity, titleBar);

		layerParent = (ViewGroup)titleBar.findViewById(R.id.layerParent);

		actionbarIcon = (ImageButton)titleBar.findViewById(R.id.layer1st).findViewById(R.id.actionbar_icon);
		actionbarIcon.setClickable(false);
		actionbarCaptionText = (TextView)titleBar.findViewById(R.id.layer1st).findViewById(R.id.actionbar_caption);
		actionbarMenuButton = (ImageButton)titleBar.findViewById(R.id.layer1st).findViewById(R.id.actionbar_menu);
		actionbarMenuButton.setVisibility(View.GONE);
		actionbarRemoveAllTrashButton = (Button)titleBar.findViewById(R.id.layer1st).findViewById(R.id.actionbar_remove_all_trash_button);
		actionbarRemoveAllTrashButton.setVisibility(View.GONE);
		actionbarFunctionButton = (Button)titleBar.findViewById(R.id.layer1st).findViewById(R.id.actionbar_function_button);
		actionbarFunctionButton.setVisibility(View.GONE);
		actionbarHelpButton = (ImageButton)titleBar.findViewById(R.id.layer1st).findViewById(R.id.actionbar_help_button);
		actionbarHelpButton.setVisibility(View.GONE);

		layer2ndLayout = (ViewGroup)titleBar.findViewById(R.id.layer2nd);
		layer2ndIcon = (ImageButton)layer2ndLayout.findViewById(R.id.layer2nd_icon);
		layer2ndCaption = (TextView)layer2ndLayout.findViewById(R.id.layer2nd_caption);
		layer2ndLeftBtn = (Button)layer2ndLayout.findViewById(R.id.layer2nd_left_btn);
		layer2ndCenterBtn = (Button)layer2ndLayout.findViewById(R.id.layer2nd_center_btn);
		layer2ndRightBtn = (Button)layer2ndLayout.findViewById(R.id.layer2nd_right_btn);
		layer2ndLayout.setVisibility(View.GONE);

		layer3rdLayout = (ViewGroup)titleBar.findViewById(R.id.layer3rd);
		layer3rdMapText = (TextView)layer3rdLayout.findViewById(R.id.layer3rd_map_btn);
		layer3rdListText = (TextView)layer3rdLayout.findViewById(R.id.layer3rd_list_btn);
		layer3rdLeftBtn = (ImageButton)layer3rdLayout.findViewById(R.id.layer3rd_left_btn);
		layer3rdRightBtn = (ImageButton)layer3rdLayout.findViewById(R.id.layer3rd_right_btn);
		layer3rdLayout.setVisibility(View.GONE);
	}

	public void setLayer2ndVisible(boolean isVisible) {
		if(isVisible) {
			layer2ndLayout.setVisibility(View.VISIBLE);
			// Consumes touches on the layer's own area so they are not passed to views beneath it;
			// the listener is removed again when the layer is hidden.
			layer2ndLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			layer2ndLayout.setVisibility(View.GONE);
			layer2ndLayout.setOnTouchListener(null);
		}
	}
	public ViewGroup getLayer2ndLayout() {return layer2ndLayout;}

	/**
	 * A clickable icon shows the arrow image and a non-clickable one the normal logo; updateLayout
	 * is called afterwards even when the icon is null.
	 */
	public void setActionBarIconClickable(boolean isClickable) {
		if (actionbarIcon != null) {
			actionbarIcon.setClickable(isClickable);
			if (isClickable) {
				actionbarIcon.setImageResource(R.mipmap.logo_arw);
			} else {
				actionbarIcon.setImageResource(R.mipmap.logo_nml);
			}
		}
		updateLayout();
	}
	/**
	 * Changes only the image; the click state stays as it is.
	 */
	public void setActionBarIconArrow(boolean isArrow) {
		if(actionbarIcon != null) {
			if(isArrow) {
				actionbarIcon.setImageResource(R.mipmap.logo_arw);
			} else {
				actionbarIcon.setImageResource(R.mipmap.logo_nml);
			}
		}
	}
	/**
	 * These setters take View visibility constants (VISIBLE, INVISIBLE, GONE), not booleans.
	 */
	public void setActionBarMenuVisible(int isVisible) {
		if(actionbarMenuButton != null) {
			actionbarMenuButton.setVisibility(isVisible);
		}
	}
	public void setActionBarFunctionButtonVisible(int isVisible) {
		if(actionbarFunctionButton != null) {
			actionbarFunctionButton.setVisibility(isVisible);
		}
	}
	public void setActionBarRemoveAllTrashButtonVisible(int isVisible) {
		if(actionbarRemoveAllTrashButton != null) {
			actionbarRemoveAllTrashButton.setVisibility(isVisible);
		}
	}
	public void setActionBarCaptionVisible(int isVisible) {
		if (actionbarCaptionText != null) {
			actionbarCaptionText.setVisibility(isVisible);
		}
	}
	public void setActionbarHelpButtonVisible(int isVisible) {
		if (actionbarHelpButton != null) {
			actionbarHelpButton.setVisibility(isVisible);
		}
	}
	public void setActionBarCaption(String caption) {
		if(actionbarCaptionText != null) {
			actionbarCaptionText.setText(caption);
		}
	}

	public TextView getActionBarCaption() {
		return actionbarCaptionText;
	}

	public ImageButton getActionBarIcon() {
		return actionbarIcon;
	}
	public ImageButton getActionBarMenu() {
		return actionbarMenuButton;
	}
	public Button getActionBarFunctionButton() {
		return actionbarFunctionButton;
	}

	public Button getActionBarRemoveAllTrashButton() {
		return actionbarRemoveAllTrashButton;
	}

	public ImageButton getActionbarHelpButton() {
		return actionbarHelpButton;
	}

	public void setSlideArea(LinearLayout slideArea) {
		this.slideArea = slideArea;
	}

	/**
	 * The fragment id is saved under the class's simple name plus "currentFlagmentId", and only
	 * when it is non-zero. If currentFragment is null, the exception inside the try also skips
	 * saving the internal fragment's class.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) {
			if(currentFragmentId != 0) {
				outState.putInt(getClass().getSimpleName() + "currentFlagmentId", currentFragmentId);
			}
			try {
				outState.putSerializable(BUNDLE_FRAGMENT, currentFragment.getClass());
				if(internal_current_fragment != null) {
					outState.putSerializable(BUNDLE_INTERNAL_FRAGMENT, internal_current_fragment.getClass());
				}
			} catch(Exception e) {}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public int getRestoreCurrentFragmentId(Bundle savedInstanceState) {
		// getInt returns 0 when the key is absent, which matches the unsaved zero case. The key
		// spelling must stay the same as in onSaveInstanceState.
		return savedInstanceState.getInt(getClass().getSimpleName() + "currentFlagmentId");
	}

	protected ViewGroup layerParent;
	protected ImageButton actionbarIcon;
	protected TextView actionbarCaptionText;
	protected ImageButton actionbarMenuButton;

	protected Button actionbarRemoveAllTrashButton;
	protected Button actionbarFunctionButton;
	protected ImageButton actionbarHelpButton;


	protected ViewGroup layer2ndLayout;
	protected ImageButton layer2ndIcon;
	protected TextView layer2ndCaption;
	protected Button layer2ndLeftBtn;
	protected Button layer2ndCenterBtn;
	protected Button layer2ndRightBtn;


	protected ViewGroup layer3rdLayout;
	protected TextView layer3rdMapText;
	protected TextView layer3rdListText;
	protected ImageButton layer3rdLeftBtn;
	protected ImageButton layer3rdRightBtn;

	/** スライドエリア */
	protected LinearLayout slideArea;
	protected BaseFragment currentFragment;


	/**
	 * Zero means no id has been set; onSaveInstanceState does not save it.
	 */
	protected int currentFragmentId;

	public BaseFragment getCurrentFlagment(){
		return currentFragment;
	}
	public BaseFragment getInternalCurrentFragment(){
		return internal_current_fragment;
	}
	public void setCurrentFragment(BaseFragment fragment){
		currentFragment = fragment;
	}
	/**
	 * Only the first fragment offered is kept; later calls do nothing while one is set.
	 */
	public void setCurrentFragmentIfNecessary(BaseFragment fragment) {
		if(currentFragment == null) {
			currentFragment = fragment;
		}
	}

	public void setInternalCurrentFragment(BaseFragment fragment) {
		internal_current_fragment = fragment;
	}

	public int getCurrentFragmentId() {
		return currentFragmentId;
	}
	public void setCurrentFragmentId(int currentFlagmentId) {
		this.currentFragmentId = currentFlagmentId;
	}


	/**
	 * Same double-checked creation as getResouceConnect; onPause and the progress listener act on
	 * the instance this returns.
	 */
	public ConnectClientController getConnectController() {
		if(connect == null) {
			synchronized(this) {
				if(connect == null) {
					connect = new ConnectClientController();
				}
			}
		}
		return connect;
	}

	/**
	 * Returns the controller without creating it, so the result is null if no controller has been
	 * created yet.
	 */
	public ConnectClientController hasConnectController() {
		return connect;
	}

	private DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			ConnectClientController current = BaseFragmentActivity.this.hasConnectController();
			if(current != null) {
				current.connectCancelAsync(true);
			}
		}
	};

	@Override
	public void onPreServerMessage() {
	}

	/**
	 * The toast is built with the application context and shown on the UI thread, so it can be
	 * called from a connection thread.
	 */
	public void onConnectDeadFragment(ConnectClient client) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getMyApplication(), "エラーが発生しました。アプリを終了してください", Toast.LENGTH_LONG).show();
			}
		});
	}

	protected ProgressDialogFragment progressDialog;

	@Override
	public final void onConnectNotSuccess(ConnectClient connect) {
	}
	@Override
	public void onPostExecuteImpl_debug(ConnectClient connect, Throwable throwable) throws Exception {
	}
	@Override
	public void onPostExecuteImpl(ConnectClient connect, Throwable throwable) throws Exception {
	}
	@Override
	public final void onConnect(ConnectClient connect) {}

	protected SimpleDialogFragment serverDialog;
	@Override
	public void onServerMessage(final ServerInfo serverInfo) {
		LogUtil.s("a: " + this);
		final BaseFragmentActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				serverDialog = DialogUtil.showServerMessageDialog(activity, serverInfo, null);
			}
		});
	}

	@Override
	public void closeServerMessage() {
		// Checked on the calling thread; if no dialog is tracked, nothing is posted. A failed
		// dismiss is printed and leaves the reference in place.
		if(serverDialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						serverDialog.dismiss();
						serverDialog = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onServerMessageFinished() {
		// Clears the shared ServerInfo once the message has been handled.
		ServerInfo.getInstanceNoWait().clear();
	}

	@Override
	public boolean isAbort() {
		return isAbort;
	}

	@Override
	public final void onConnectDropped(ConnectClient connect) {
		// With no internal fragment, every activity except TOSActivity shows the error toast.
		// Otherwise the current internal fragment handles the drop.
		if(getInternalCurrentFragment() == null) {
			boolean allExit = !(this instanceof TOSActivity);
			if(allExit) {
				onConnectDeadFragment(connect);
			}
			return;
		}
		getInternalCurrentFragment().onConnectDropped(connect);
	}


	/** 月ごとの日付が変わってからの初回のログインでログを出力する */
	public void timesOfUsePerMonth() {
		// The count resets to 1 when the stored timestamp is in a different year or month, or when
		// there is no stored timestamp. Another day in the same month adds 1, and a second resume
		// on the same date returns without logging. Example: a stored count of 3 from an earlier
		// day this month becomes 4 and logs "Times_Per_Month_4". The cap is getMaximum(MONTH),
		// which is 11 for this Gregorian calendar, so a count of 11 followed by a new day wraps to
		// 1.
		Calendar c = Calendar.getInstance(Locale.JAPAN);
		int timesPerMonth;
		long timestampPerMonth = SettingsV4.getInstance().getTimestampPerMonth();
		if (timestampPerMonth > 0) {
			Calendar c2 = Calendar.getInstance(Locale.JAPAN);
			c2.setTimeInMillis(timestampPerMonth);
			//月が変わった場合は1から数え直し、同じ日付の場合は何もしない
			if (c.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
				timesPerMonth = 1;
			} else if (c.get(Calendar.DATE) == c2.get(Calendar.DATE)) {
				return;
			} else {
				timesPerMonth = SettingsV4.getInstance().getTimesPerMonth();
				timesPerMonth += 1;
				if (timesPerMonth > c.getMaximum(Calendar.MONTH)) {
					timesPerMonth = 1;
				}
			}
		} else {
			timesPerMonth = 1;
		}
		// Every branch that reaches here sets the count to at least 1. The view-count log is added
		// first, then the count and the current time are stored; a failure while saving is printed
		// and ignored.
		if (timesPerMonth > 0) {
			String query = "Times_Per_Month_" + timesPerMonth;
			LogManager.getInstance().addLogByViewCounts(query, "", true);
			try {
				SettingsV4.getInstance().setTimesPerMonth(timesPerMonth);
				// Storing the current time makes a later resume on the same date return early.
				SettingsV4.getInstance().setTimestampPerMonth(c.getTimeInMillis());
				SettingsV4.getInstance().save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
