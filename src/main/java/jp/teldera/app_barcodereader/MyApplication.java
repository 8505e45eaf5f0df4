/*
 * Sets up app-wide state when the process starts and runs the ad consent and ad SDK setup that
 * activities trigger later. onCreate publishes the instance through the static app field, installs
 * a crash handler, records package, version and device data in ClientInfo, loads user settings,
 * builds DisplayInfo and removes files left from the last run. Activities then call
 * onApplicationStart, which moves processState from INIT_START to INIT_END around display setup.
 * For ads, checkAdConsentAndInitialize fetches UMP consent and, if ads may be requested,
 * adInitialize passes the consent flags to LevelPlay and the mediation networks and starts Mobile
 * Ads. When Mobile Ads finishes, it sets volume, registers a volume receiver, creates the preload
 * and picture-in-picture managers and notifies the listener.
 */
package jp.teldera.app_barcodereader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.vungle.ads.VunglePrivacySettings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import jp.teldera.app_barcodereader.activity.VideoRecordActivity;
import jp.teldera.app_barcodereader.ad.AdInitializeListener;
import jp.teldera.app_barcodereader.ad.AdmobMediationProduct;
import jp.teldera.app_barcodereader.ad.AdmobPictureInPictureAdManager;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.connect.ConnectCameraGallery;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.basic.Config;
import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.device.DeviceInfo;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.receiver.VolumeChangedActionReceiver;
import jp.teldera.app_barcodereader.util.AppsFlyerUtil;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LocaleUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.StorageUtil;
import jp.teldera.app_barcodereader.util.UserSetting;

import org.json.JSONObject;

/**
 * アプリケーションクラス
 */
public final class MyApplication extends Application {
	/**
	 * Each PARAM value is a separate bit, so several can be OR-ed into one int and tested with a
	 * bitwise AND; for example 0x10 | 0x80 gives 0x90, and 0x90 & 0x20 is 0.
	 */
	public static final int PARAM_ACTIBITY_REBOOT = 0x01; // Activit Reboot から呼び出されたかどうかのフラグ
	public static final int PARAM_BOOT_LAUNCHER = 0x10; // ランチャーアイコンから呼び出されたかどうか
	public static final int PARAM_BOOT_SHARE = 0x20; // 共有から呼び出されたかどうか
	public static final int PARAM_BOOT_MAILER = 0x40; // メーラーから呼び出されたかどうか
	public static final int PARAM_BOOT_FCM = 0x80; // FCM から呼び出されたかどうか

	/**
	 * Unlike the PARAM bits, these are the consecutive values 0, 1 and 2, so two of them cannot be
	 * OR-ed together and told apart afterwards.
	 */
	public static final int	BOOT_ACTIVITY = 0;
	public static final int	BOOT_SERVICE = 1;
	public static final int	BOOT_RECEIVER = 2;

    /**
     * Static, so the state is shared across activities in the process and readable from the static
     * checks; its default of 0 equals INIT_NONE until onApplicationStart runs.
     */
    private static int	processState;
    public static final int	INIT_NONE = 0;
    public static final int	INIT_START = 1;
    public static final int	INIT_END = 2;
    public static final int	INIT_FAILED = 3;
	/**
	 * Set to the application context in initialize(); the ad code reads preferences, starts
	 * LevelPlay and passes consent to the mediation SDKs through it, so it is null before onCreate
	 * runs.
	 */
	private Context context;

	/**
	 * Activity 側でライフサイクルイベントを受け取るインターフェース
	 */
	public interface ApplicationObserver {
		/**
		 * 初期化が終了したときに呼び出される
		 */
		void onApplicationInited();
	}

	/**
	 * アプリケーションインスタンスを保持する
	 */
	public static MyApplication app;

	/** GPS取得確認ダイアログの表示フラグ */
	public boolean gpsConfirmEnable = true;

	/** 初期化中のオブザーバー */
	private ApplicationObserver observer;

	/** メインスレッド処理用の Handler */
	private Handler handler;

	/** 画像等再利用の為のHash */
	public HashMap<String, Bitmap> recycleImages = new HashMap<>();

	/** 端末情報 */
	private DeviceInfo device;

	/** 端末画面情報 */
	private DisplayInfo displayInfo;

	/** カメラ・ギャラリーソース取得 */
	public ConnectCameraGallery connectCameraGallery;

	/** アプリ再起動ありのフラグ */
	public boolean processExit;

	public String picUrl;

	/**
	 * Starts true and becomes false only in the Mobile Ads completion callback; while it is true,
	 * setupAdmobVolume returns at once and canAdmobRequestAds returns false.
	 */
	public boolean adCrash = true;

	/**
	 * Stays null until checkAdConsentAndInitialize runs; every reader null-checks it and treats
	 * null as "cannot request ads".
	 */
	private ConsentInformation consentInformation;
	/**
	 * Created later on the main thread after Mobile Ads finishes initializing, so
	 * getAdmobPreloadManager returns null before that.
	 */
	private AdmobPreloadManager admobPreloadManager;
	private AdmobPictureInPictureAdManager admobPictureInPictureAdManager;
	/**
	 * Set only by the LevelPlay init callbacks, so it stays false until LevelPlay reports success.
	 */
	public boolean isInitializedLevelPlay;

	/** カメラのプレビューサイズ (取得済みなら保持) */
	public Point previewSize;

	/**
	 * コンストラクタ
	 */
	public MyApplication() {}

	/**
	 * 初期化
	 */
	@Override
	public void onCreate() {
		// The static instance is published before initialize() so that static helpers such as
		// getResourceString and terminate already work during initialization; the no-argument
		// Handler binds to the looper of the main thread, on which onCreate runs, so later posts
		// execute there.
		super.onCreate();

		// アプリケーションインスタンスにより Context を取得できるようにする
		app = this;

		// ペンディング処理対応の Handler を生成
		handler = new Handler();

		// AsyncTaskがdummyであるかチェック
		MyAsyncTaskImpl.dummyCheck();

		// PrintStreamをリダイレクト
		redirectPrintStream();

		// 初期化処理
		initialize();
	}

	/**
	 * 前使っていた言語設定と違う場合はアプリを再起動させる
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Compares the locale saved in DeviceInfo at startup with the current one, and only on
		// KitKat or later. On a mismatch it finishes every tracked activity and kills the process,
		// so the next launch records the new locale; with no DeviceInfo it does nothing.
		super.onConfigurationChanged(newConfig);
		if(DeviceUtil.getDeviceVersion() >= Build.VERSION_CODES.KITKAT) {
			DeviceInfo deviceInfo = ClientInfo.getInstance().getDeviceInfo();
			if(deviceInfo != null){
				if(!deviceInfo.locale.equals(LocaleUtil.getLocaleAndCountory())) {
					IconitStackIntent.finishAll(null);
					MyApplication.terminate();
				}
			}
		}
	}

	/**
	 * Called by activities at startup; isApplicationInitialized becomes true only after both
	 * display setup and the delayed setup return, and if either throws the state stays INIT_START.
	 */
	public void onApplicationStart(int flags, int param, Class<?> smartticonActivity, ApplicationObserver observer) {
		processState = INIT_START;

		// オブザーバーを保持
		this.observer = observer;

        // ディスプレイに関する初期化
		initializeDisplay();

		// 起動中の初期化処理(小タスク)
		initializeDelay(flags, param, smartticonActivity);

		processState = INIT_END;
	}

	/******************* アプリケーション共通の初期化処理 ******************/

	/**
	 * 起動中の追加初期化処理
	 */
	public void initializeDelay(int flags, int param, Class<?> activity) {
	}

	/**
	 * ディスプレイから取得した値を使用するパラメータを設定する
	 */
	public void initializeDisplay() {
		// 様々なLauncher、機種のディスプレイ関係の処理
		Config.initialize();
	}

	/**
	 * アプリデータの初期化
	 */
	public void initialize() {
		// Must be set first because initEtc later shows its Toast through this context.
		context = getApplicationContext();

		// スレッドエラーハンドラを登録する
		Thread.UncaughtExceptionHandler defaultHandler = new CrashExceptionHandler(getApplicationContext());
		// Registered before the other setup steps, so an uncaught exception on any thread without
		// its own handler, including during the steps below, reaches CrashExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

		// Fills ClientInfo with the device data, including the locale that onConfigurationChanged
		// later compares against.
		initDeviceInformation();		// 端末に関する設定値の初期化
		UserSetting.initUserSettings();	// SharedPreference の初期化

		// ローカルデータの検証と復旧
		verifyLocalDataIfNecessaryRunRecovery();

		// 端末画面情報クラス初期化
		displayInfo = new DisplayInfo(context);

		// その他
		initEtc();
	}

	/**
	 * 端末に関する設定値の初期化
	 */
	private void initDeviceInformation() {
		// ClientInfo is a shared singleton; the DeviceInfo built here is the object
		// onConfigurationChanged reads back through getDeviceInfo().
		ClientInfo info = ClientInfo.getInstance();

		// クライアント情報を設定する
		info.setPackageName(getPackageName());
		// If reading the app version throws for any reason, "1.0.0" is recorded instead, so the
		// version is never left unset.
		try {
			info.setVersion(DeviceUtil.getAppVersion());
		} catch (Exception e) {
			info.setVersion("1.0.0");
		}
		info.setPlatform("Android");

		/** 端末情報を設定する */
		device = new DeviceInfo();
		device.setDeviceId(DeviceUtil.getDeviceId());
		device.setModel(DeviceUtil.getDeviceModel());
		device.setCarrier(Build.BRAND);
		device.setFirmwareVersion(DeviceUtil.getDeviceVersionRelease());
		device.setLocale(LocaleUtil.getLocaleAndCountory());

		info.setDeviceInfo(device);
	}

	/**
	 * ローカルデータの検証・復旧処理
	 */
	public void verifyLocalDataIfNecessaryRunRecovery() {

	}

	private void initEtc() {
		// Deletes everything under the local cache directory on each process start.
		LocalStorageV4.recursiveRemoveFile(StorageUtil.getLocalCacheDir());

		try {
			// Loads the AsyncTask class by name; if that throws, a short Toast is shown, and a
			// failure of the Toast itself is ignored so startup continues.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable e) {
			try {
				Toast.makeText(context, "GooglePlayService has any problems", Toast.LENGTH_SHORT).show();
			} catch (Throwable t) {}

		}

		// 前回起動時に残留した画像等を削除する
		try{
			// Removes files left by the previous run; any Throwable from these deletions is
			// swallowed so the AppsFlyer setup below still runs.
			LogicUtil.deleteExternalTmpImage("attach_picture.jpg");
			ImageUtil.deleteShareImage();
			VideoRecordActivity.deleteVideoFile();
		}catch (Throwable e){}

		// AppsFlyer Tracking 初期化
		AppsFlyerUtil.initialize(this);
	}

	/**************************** ライフサイクル *************************************************/
	public void onApplicationTerminate() {}


	/**************************** その他の便利な関数　********************************************/

	/**
	 * アプリ全体のインスタンスを取得 (Activity側等で便秘で利用するため)
	 *
	 * @return MyApplication アプリ全体のインスタンス
	 */
	public static MyApplication getMyApplication() {
		return app;
	}

	/**
	 * アプリ初期化が完了しているかどうかをチェック
	 */
	public static boolean isApplicationInitialized() {
		// True only in INIT_END, so a start that threw partway (still INIT_START) reads as not
		// initialized.
		return processState == INIT_END;
	}

	public static boolean isApplicationInitializeStarted() {
		// True for INIT_START, INIT_END and INIT_FAILED, meaning onApplicationStart has at least
		// begun.
		return processState != INIT_NONE;
	}

	public static boolean isApplicationFailed() {
		return processState == INIT_FAILED;
	}

	/**
	 * ID から文字列リソースを取得
	 *
	 * @return String リソース文字列
	 */
	public static String getResourceString(int id) {
		// Returns null for id 0 instead of passing it to Resources.getString, which throws for an
		// id that matches no resource.
		if (id == 0) return null;
		Resources resources = MyApplication.getMyApplication().getResources();
		return resources.getString(id);
	}

	/**
	 * DisplayInfoクラスの取得
	 * @return DisplayInfo
	 */
	public DisplayInfo getDisplayInfo(){
		return displayInfo;
	}

	/**
	 * アプリの終了処理
	 */
	public static void terminate() {
		// Requires onCreate to have set the static instance; it runs the onApplicationTerminate
		// hook and then kills this process, so nothing after the call runs.
		MyApplication app = MyApplication.getMyApplication();
		app.onApplicationTerminate();

		/** プロセスを完全終了する */
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * テキスト表示部品等から、利用済みオブジェクトの解放処理
	 */
	public static final void cleanupView(final View view) {
		// Walks the view and all of its descendants depth-first, clearing images, adapters,
		// compound drawables and backgrounds; a null view ends that branch.
		if (view == null) {
			return;
		}

		// イメージボタン
		if (view instanceof ImageButton) {
			// ImageButton is checked before ImageView because it is a subclass; a button only has
			// its image cleared, not its bitmap or background resource.
			ImageButton btn = (ImageButton) view;
			btn.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(0);
		} else if (view instanceof SeekBar) {
			SeekBar seekBar = (SeekBar) view;
			seekBar.setProgressDrawable(null);
			seekBar.setThumb(null);
		} else if (view instanceof ListView) {
			ListView listView = (ListView) view;
			listView.setAdapter(null);
		}

		// EditText is also a TextView, so it reaches this branch as well.
		if (view instanceof TextView) {
		    TextView textView = (TextView) view;
            if (view instanceof EditText) {

            } else {

            }

			// TextViewのバックグラウンドを解放
			Drawable[] ds = textView.getCompoundDrawables();
			if (ds != null) {
				for(int i=0; i<ds.length; i++) {

				}
			}
			// Removes all four compound drawables so the text view no longer holds them.
			textView.setCompoundDrawables(null, null, null, null);
		}
		// view のバックグラウンドを解放
		Drawable d = view.getBackground();
		if (d != null) {
			// Clearing the callback detaches the drawable from the view so it stops holding a
			// reference back to it.
			d.setCallback(null);

			// StateListDrawableはメモリ解放処理がない
			if (d instanceof StateListDrawable) {
				StateListDrawable dw = (StateListDrawable) d;
				dw.clearColorFilter();
			}
			if ( d instanceof ShapeDrawable ) {
				ShapeDrawable dw = (ShapeDrawable) d;
				dw.setShape(null);
			}

			// isHonyCombAfter always returns true, so this condition depends only on the drawable
			// type.
			if(d instanceof GradientDrawable && isHonyCombAfter()) {
				GradientDrawable dw = (GradientDrawable) d;
			}
		}
		// The background is cleared even when it was null.
		view.setBackground(null);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The child count is read once before the loop, and each child is cleaned up
			// recursively.
			int num = group.getChildCount();
			for (int i = 0; i < num; i++) {
				cleanupView(group.getChildAt(i));
			}
		}
	}

	public ConnectCameraGallery getConnectCameraGallery() {
		return connectCameraGallery;
	}

	/**
	 * Discards every byte written to it.
	 */
	private final PrintStream emptyStream = new PrintStream(new OutputStream() {
		@Override
		public void write(int oneByte) throws IOException {
		}
	});

	private void redirectPrintStream() {
		PrintStream out = System.out;
		PrintStream error = System.err;
		System.setOut(emptyStream);
		System.setErr(emptyStream);
		resetStreams(out, error);
	}

	/**
	 * Always returns true.
	 */
	public static boolean isHonyCombAfter() {
		return true;
	}

	private void resetStreams(PrintStream out, PrintStream error) {
		System.setOut(out);
		System.setErr(error);
	}

	public boolean isProcessExit() {
		return processExit;
	}

	public boolean isEnableGPSConfirm() {
		return this.gpsConfirmEnable;
	}

	public void setEnableGPSConfirm(boolean flag) {
		this.gpsConfirmEnable = flag;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	// ------------------------------------------------
	// 広告初期化系
	// ------------------------------------------------
	private void adInitialize(Activity activity, AdInitializeListener listener) {
		// Consent counts only when UMP reports OBTAINED; a null consentInformation or any
		// exception leaves it false.
		boolean isAdmobMediationConsent = false;
		try {
			isAdmobMediationConsent = consentInformation != null && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reads an int from the default SharedPreferences under "gad_rdp"; only the value 1 sets
		// the flag, and a missing key reads as 0, which means false.
		boolean isCcpaConsent = false;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			isCcpaConsent = preferences.getInt("gad_rdp", 0) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// LevelPlay receives consent and metadata before its init is started, with a null
		// listener, so its only result is the isInitializedLevelPlay flag.
		try {
			LevelPlay.setConsent(isAdmobMediationConsent);
			LevelPlay.setMetaData("do_not_sell", isCcpaConsent? "true" : "false");
			LevelPlay.setMetaData("is_child_directed", "false");
			LevelPlay.setMetaData("UnityAds_coppa", "false");
			levelPlayInitialize(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The real consent values replace the all-true values set in
			// checkAdConsentAndInitialize, and are passed to the mediation networks before Mobile
			// Ads is initialized.
			setAdmobMediationConsent(isAdmobMediationConsent, isCcpaConsent);
			RequestConfiguration requestConfiguration
					= new RequestConfiguration.Builder()
					.setTestDeviceIds(Arrays.asList(AdmobMediationProduct.TEST_DEVICES))
					.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
					.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
					.build();
			MobileAds.setRequestConfiguration(requestConfiguration);
			MobileAds.initialize(activity, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					// Cleared before setupAdmobVolume is called, because that method returns
					// without doing anything while adCrash is true.
					adCrash = false;

					// 初期音量設定
					setupAdmobVolume();

					// サイレントモードの場合、音量ボリュームのON/OFF切り替えのBroadcast設定
					VolumeChangedActionReceiver receiver = new VolumeChangedActionReceiver();
					// Listens for ringer-mode and volume-change broadcasts; it is registered on
					// the application, so it stays registered as long as the process lives.
					IntentFilter filter = new IntentFilter();
					filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
					filter.addAction("android.media.VOLUME_CHANGED_ACTION");
					registerReceiver(receiver, filter);

					// メインスレッドに処理してもらう
					handler.post(new Runnable() {
						@Override
						public void run() {
							admobPreloadManager = new AdmobPreloadManager();
						}
					});

					// Admobピクチャーインピクチャーロード
					admobPictureInPictureAdManager = new AdmobPictureInPictureAdManager();

					listener.onComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------------
	// 音量ボタン調整
	// -----------------------------------------------
	/**
	 * 広告の音量ミュートボタン調整
	 */
	public void setupAdmobVolume() {
		if (adCrash) return;
		// For example, in normal ringer mode with a music volume of 5 and a maximum of 15, the app
		// volume becomes 5 / 15f, about 0.33; the float cast avoids integer division, which would
		// give 0. A music volume of 0 mutes ads instead.
		if(SettingsV4.getInstance().getAdmobVolumeFlag()) {
			// 設定メニューで広告が選択されている場合、有効
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if(systemVolume <= 0) {
					MobileAds.setAppMuted(true);
				}else {
					MobileAds.setAppMuted(false);
					// AdMobの音量設定はFloat値の為、AudioManagerのインテジャーを型変換
					float volume = systemVolume / (float) maxVolume;
					MobileAds.setAppVolume(volume);
				}
			}else {
				// マナーモードONの場合は、広告もミュートに設定
				MobileAds.setAppMuted(true);
			}
		}else {
			// With the ad volume setting off, ads are always muted.
			MobileAds.setAppMuted(true);
		}
	}


	public void levelPlayInitialize(AdInitializeListener listener) {
		try {
			// Outside production, LevelPlay's test suite is enabled before init.
			if (!ConnectConfig.isProductuon()) {
				LevelPlay.setMetaData("is_test_suite", "enable");
			}
			LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder("YOUR_LEVELPLAY_APP_KEY")
					.withUserId(User.getInstance().getIconitId())
					.build();
			// Both callbacks record the outcome in isInitializedLevelPlay and then notify the
			// listener, so a non-null listener hears back on failure as well; if an exception is
			// thrown before init is called, the listener is never called.
			LevelPlayInitListener initListener = new LevelPlayInitListener() {
				@Override
				public void onInitFailed(LevelPlayInitError error) {
					LogUtil.s("LevelPlayInitListener#onInitFailed code=" + error.getErrorCode() + ", message=" + error.getErrorMessage());
					isInitializedLevelPlay = false;
					if (listener != null) listener.onComplete();
				}
				@Override
				public void onInitSuccess(LevelPlayConfiguration configuration) {
					LogUtil.s("LevelPlayInitListener#onInitSuccess");
					isInitializedLevelPlay = true;
					if (listener != null) listener.onComplete();
				}
			};
			LevelPlay.init(context, initRequest, initListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ADMob UMP 同意SDKを使用し、アプリの呼び出是非と問わずに広告表示可否判断を行う
	 */
	public void checkAdConsentAndInitialize(Activity activity, AdInitializeListener listener) {
		// Until the real consent status is known, every mediation network is told consent true and
		// the CCPA flag true; adInitialize later overwrites both with the actual values.
		setAdmobMediationConsent(true, true);
		try {
			// 未成年フラグは常にNO(false)
			ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();

			// Assigned before the request so the callbacks below can read it.
			consentInformation = UserMessagingPlatform.getConsentInformation(this);
			// On success, the form is shown only when UMP requires it, and its dismissal leads to
			// the decision below; on failure, the same decision uses whatever consent state the
			// SDK already holds. In both cases canRequestAds chooses between full ad setup and
			// completing the listener right away.
			consentInformation.requestConsentInfoUpdate(
					activity,
					consentRequestParameters,
					new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
						@Override
						public void onConsentInfoUpdateSuccess() {
							// 同意フォームをロードして表示
							UserMessagingPlatform.loadAndShowConsentFormIfRequired(
									activity,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											// 表示完了後、エラーが存在する場合は発生元と詳細を取得
											if (formError != null) {
												LogUtil.s("ConsentInformation onConsentFormDismissed: code=" + formError.getErrorCode() + ", message=" + formError.getMessage());
											}


											if (consentInformation != null && consentInformation.canRequestAds()) {
												adInitialize(activity, listener);
											} else {
												if (listener != null) listener.onComplete();
											}
										}
									}
							);
						}
					},
					new ConsentInformation.OnConsentInfoUpdateFailureListener() {
						@Override
						public void onConsentInfoUpdateFailure(FormError formError) {
							// 表示元と詳細を取得
							LogUtil.s("ConsentInformation onConsentInfoUpdateFailure: code=" + formError.getErrorCode() + ", message=" + formError.getMessage());

							if (consentInformation != null && consentInformation.canRequestAds()) {
								adInitialize(activity, listener);
							} else {
								if (listener != null) listener.onComplete();
							}
						}
					}
			);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each network is configured in its own try block, so an exception from one SDK does not skip
	 * the ones after it.
	 */
	private void setAdmobMediationConsent(boolean isAdmobMediationConsent, boolean isCcpaConsent) {
		// AppLovin(仲介)
		try {
			AppLovinPrivacySettings.setHasUserConsent(isAdmobMediationConsent);
			AppLovinPrivacySettings.setDoNotSell(isCcpaConsent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// inMobi(仲介)
		try {
			JSONObject gdprConsentDataDictionary  = new JSONObject();
			gdprConsentDataDictionary .put("gdpr_consent_available", isAdmobMediationConsent);
			// "gdpr" is "1" when UMP requires privacy options and "0" otherwise, including while
			// consentInformation is still null.
			gdprConsentDataDictionary .put("gdpr", isAdmobGdprPrivacyOptionsRequired()? "1" : "0");
			InMobiConsent.updateGDPRConsent(gdprConsentDataDictionary);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Vungle(仲介)
		try {
			VunglePrivacySettings.setCCPAStatus(isCcpaConsent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mintegral(仲介)
		try {
			MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
			// Consent is passed as 1 or 0.
			sdk.setConsentStatus(context, isAdmobMediationConsent ? 1 : 0);
			sdk.setDoNotTrackStatus(context, isCcpaConsent);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Moloco(仲介)
		try {
			// The second argument is always false; the first and third carry the consent and CCPA
			// flags.
			MolocoPrivacy.PrivacySettings settings = new MolocoPrivacy.PrivacySettings(
					isAdmobMediationConsent,
					false,
					isCcpaConsent
			);
			MolocoPrivacy.setPrivacy(settings);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pangle(仲介)
		try {
			// Pangle receives only the CCPA flag, as 1 or 0.
			PangleMediationAdapter.setPAConsent(isCcpaConsent? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 広告をリクエストできるかどうかを判断して返す
	 */
	public boolean canAdmobRequestAds() {
		// Requires both a completed Mobile Ads init and UMP permission; canPangleRequestAds below
		// checks only the UMP part.
		if (adCrash) return false;
		if (consentInformation == null) return false;
		return consentInformation.canRequestAds();
	}

	/**
	 * Pangle の広告をリクエストできるかどうか (UMP の同意状況による)
	 */
	public boolean canPangleRequestAds() {
		if (consentInformation == null) return false;
		return consentInformation.canRequestAds();
	}

	/**
	 * カメラのプレビューサイズを取得済みか
	 */
	public boolean hasCameraPreviewSize() {
		return previewSize != null;
	}

	/**
	 * ADMobにてGDPR設定フォーム操作ボタンを表示するかどうかを判断して渡す
	 */
	public boolean isAdmobGdprPrivacyOptionsRequired() {
		// False until consent information has been fetched.
		if (consentInformation == null) return false;
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	/**
	 * ADMobにてGDPR設定フォームを表示する
	 */
	public void showAdmobGdprOptionsForm(Activity activity) {
		// Dismissal only logs any error; it does not reinitialize ads.
		UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
			@Override
			public void onConsentFormDismissed(FormError formError) {
				// 表示元と詳細を取得
				if (formError != null) {
					LogUtil.s("ConsentInformation onConsentFormDismissed: code=" + formError.getErrorCode() + ", message=" + formError.getMessage());
				}
			}
		});
	}

	public AdmobPreloadManager getAdmobPreloadManager() {
		return admobPreloadManager;
	}

	/**
	 * Reflects the outcome of the most recent LevelPlay init callback.
	 */
	public boolean canLevelPlayRequestAds() {
		return isInitializedLevelPlay;
	}

	/**
	 * Admobピクチャーインピクチャーロード
	 */
	public void loadPictureInPicture(Activity activity) {
		// The picture-in-picture methods do nothing while the manager is null, which holds before
		// Mobile Ads init completes and after destroy; exceptions are logged and swallowed.
		try {
			if (admobPictureInPictureAdManager != null) {
				admobPictureInPictureAdManager.load(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Admobピクチャーインピクチャー表示
	 */
	public void showPictureInPicture(Activity activity) {
		try {
			if (admobPictureInPictureAdManager != null) {
				admobPictureInPictureAdManager.show(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Admobピクチャーインピクチャー非表示
	 */
	public void hidePictureInPicture() {
		try {
			if (admobPictureInPictureAdManager != null) {
				admobPictureInPictureAdManager.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Admobピクチャーインピクチャー破棄
	 */
	public void destroyPictureInPicture() {
		try {
			if (admobPictureInPictureAdManager != null) {
				admobPictureInPictureAdManager.destroy();
				// Set to null so that later load, show and hide calls do nothing.
				admobPictureInPictureAdManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onTerminate();
	}
}
