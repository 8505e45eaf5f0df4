/*
 * Runs a camera scanning screen that needs two codes from one session: preview frames are decoded
 * first into a QR result and then into a JAN result, and a matching pair launches a view intent.
 * The TextureView's attach and focus events schedule cameraRunnable, which calls cameraOpen and
 * then cameraStart once the surface texture listener has stored a texture. onPause stops the
 * preview but keeps the camera open, while release closes the camera and cancels the shared thread
 * chain. Each preview frame drives periodic autofocus and queues a decode task on the
 * ThreadPoolManager chain. The decode results, timeResultQr, isDecode and toast_showing are shared
 * by that worker task, the UI thread and the camera callbacks. When both results decode and parse,
 * transitionDecodeResult compares the QR text with the campaign URL saved in SettingsV4 and either
 * opens that URL with the JAN appended or shows a dialog.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DialogLikeActivity;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolChain;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.exception.IconitParserException;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.CameraUtil;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class JanQrCampaignCameraFragment extends BaseFragment implements OnClickListener {
	FrameLayout					baseLayout;
	LinearLayout				baseCameraLayout;
	LinearLayout				cameraLayout;
	private SurfaceView			surfaceView;
	SeekBar						zoomSeek;

	private TextureView			textureView;
	private View				filterBaseLayout;
	Button						helpButton;
	
	Display						disp;
	float						density;

	private SurfaceHolder		surfaceHolder;
	private SurfaceTexture		texture;
	/**
	 * Gate for frame processing: onPreviewFrame does nothing while false. cameraStart sets it
	 * true, and notifyException sets it true again 1000 ms after an error. onPause and release set
	 * it false, and it is also cleared the moment a QR/JAN pair is accepted, so no second pair is
	 * taken while that one is parsed.
	 */
	private boolean				isDecode;
	private Camera				camera;
	/**
	 * Set by the texture listener when a surface exists and cleared when it is destroyed.
	 * cameraRunnable only starts the preview when this is true; otherwise the listener starts it
	 * later.
	 */
	private boolean				surfaceIsCreate;
	/**
	 * Makes cameraStart run at most once per open preview. onPause and release reset it so the
	 * next cameraStart can start the preview again.
	 */
	private boolean				isPreviewStart;
	/**
	 * Set in onResume so that the first decoded frame after a resume invalidates the preview view
	 * exactly once.
	 */
	private boolean				isResumePost;

	/**
	 * Static, so it is shared by every instance. While it is true, cameraRunnable hides the layout
	 * instead of opening the camera, and the surface callbacks skip cameraStart.
	 */
	static public boolean					stopFlag	= false;

	private int					displayWidth, displayHeight;
	private int					rawDisplayWidth, rawDisplayHeight;
	/**
	 * Starts as the cached or computed loupe size from onCreateView and is replaced in cameraOpen
	 * by the EAN size. Each decode call uses it as the frame width and height.
	 */
	private Point				previewSize;
	/**
	 * Decode region inside each frame. cameraOpen sets it to the whole preview, for example 0,0 to
	 * 1280,720 for a 1280x720 preview.
	 */
	private Rect				procRect;
	/**
	 * True while an error toast is on screen and reset 1500 ms later by a delayed task. While
	 * true, no pair is accepted and the QR-failure toast is not repeated.
	 */
	private boolean				toast_showing;
	
	private Handler				cameraHandler	= new Handler();
	/**
	 * True from the moment autoFocusImpl calls Camera.autoFocus until autoFocusCallback runs, so
	 * only one focus request is ever pending.
	 */
	private boolean	 runningNow;
	/**
	 * cameraStart sets it true, which blocks touch focus until the first timed autofocus sets it
	 * false. A touch sets it true again until autoFocusManualCallback clears it.
	 */
	private boolean	runManual;
	private long afTime;		// AFを実行した時間
	/**
	 * Zero means no QR result is being held. A nonzero value starts the 2000 ms window in which a
	 * JAN must follow.
	 */
	private long		timeResultQr;		// 初めてQRが読み取られた時間
	/**
	 * These four hold a partial result across frames. The QR result is filled first, and the JAN
	 * result only in later frames while the QR result is non-null.
	 */
	private DecodeResult		decodeResultQr;
	private DecodeResult		decodeResultJan;
	private ParseResult			parseResultQr;
	private ParseResult			parseResultJan;

	private static final int DEFAULT_AF_TIME = 3000;
	private static final int TOUCH_AF_TIME = 7000;
	/**
	 * Interval between timed autofocus runs. A touch raises it to TOUCH_AF_TIME, and each timed
	 * run resets it to DEFAULT_AF_TIME. For example, after a touch at t the next timed focus
	 * happens at t+7000, then every 3000 ms.
	 */
	private int NEXT_AF_TIME = DEFAULT_AF_TIME; // AF周期
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The host activity must be a BaseFragmentActivity. A failed cast here lands in the
			// outer catch, which logs the error and shows the camera error toast.
			BaseFragmentActivity act = ((BaseFragmentActivity) getActivity());

			// ActionBarのアイコンを非表示に
			act.setActionBarMenuVisible(View.GONE);
			act.setActionBarFunctionButtonVisible(View.GONE);
			Context context = getActivity().getApplicationContext();

			// Screen density
			density = MyApplication.getMyApplication().getDisplayInfo().scaledDensity;

			// Size
			displayWidth = MyApplication.getMyApplication().getDisplayInfo().width;
			displayHeight = MyApplication.getMyApplication().getDisplayInfo().height;

			// The raw size is normalised so that width is the shorter side. For example, a
			// 1920x1080 display info becomes width 1080, height 1920.
			this.rawDisplayWidth = displayWidth;
			this.rawDisplayHeight = displayHeight;

			if (this.rawDisplayWidth > this.rawDisplayHeight) {
				int tmp = this.rawDisplayWidth;
				this.rawDisplayWidth = this.rawDisplayHeight;
				this.rawDisplayHeight = tmp;
			}

			// ベースレイアウト
			baseLayout = new FrameLayout(context);
			baseLayout.setBackgroundColor(Color.BLACK);

			// カメラ動作中のみ表示されるビュー
			baseCameraLayout = new LinearLayout(context);
			baseCameraLayout.setOrientation(LinearLayout.VERTICAL);
			cameraLayout = new LinearLayout(context);
			// Touch focus fires only on ACTION_UP, while decoding is on and no manual focus is
			// pending. The listener returns true, so every touch event is consumed.
			cameraLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!runManual && isDecode && event.getAction() == MotionEvent.ACTION_UP) {
						if (camera != null) {
							LogUtil.s("手動オートフォーカスを実行します");
							autoFocusImpl(true);

							// 手動AF直後は次の自動AFまでの間隔を延ばす
							NEXT_AF_TIME = TOUCH_AF_TIME;
							afTime = System.currentTimeMillis();
						}
					}
					return true;
				}
			});

			cameraLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			baseCameraLayout.addView(cameraLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			baseLayout.addView(baseCameraLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			// Tries to replace the raw size through reflection on Display. Any throwable is
			// swallowed and the values derived above are kept; a successful read is normalised the
			// same way.
			if ((Build.VERSION.SDK_INT > 13) && !ViewConfiguration.get(context).hasPermanentMenuKey()) {
				try {
					Class<Display> display = Display.class;
					Method gw = display.getMethod("getRawWidth");
					this.rawDisplayWidth = (Integer) gw.invoke(disp);
					Method gh = display.getMethod("getRawHeight");
					this.rawDisplayHeight = (Integer) gh.invoke(disp);

					if (this.rawDisplayWidth > this.rawDisplayHeight) {
						int tmp = this.rawDisplayWidth;
						this.rawDisplayWidth = this.rawDisplayHeight;
						this.rawDisplayHeight = tmp;
					}
				} catch (Throwable e) {
				}
			}

			// Attaching to the window, or regaining focus, schedules cameraRunnable after 100 ms.
			// Losing focus cancels a pending run and releases the camera, so it is reopened on the
			// next focus gain.
			textureView = new TextureView(getActivity().getApplicationContext()) {
				@Override
				protected void onAttachedToWindow() {
					super.onAttachedToWindow();
					cameraHandler.postDelayed(cameraRunnable, 100);
				}

				@Override
				public void onWindowFocusChanged(boolean hasWindowFocus) {
					super.onWindowFocusChanged(hasWindowFocus);
					if (hasWindowFocus) {
						cameraHandler.postDelayed(cameraRunnable, 100);
					} else {
						cameraHandler.removeCallbacks(cameraRunnable);
						release();
					}
				}
			};
			textureView.setSurfaceTextureListener(listener);

			// エリア調整
			int h = MyApplication.getMyApplication().getDisplayInfo().statusBarHeight + MyApplication.getMyApplication().getDisplayInfo().headerAreaHeight;
			float argHeight = this.rawDisplayHeight - h * MyApplication.getMyApplication().getDisplayInfo().scaledDensity;

			LogUtil.st("---> dispW = " + this.rawDisplayWidth);
			LogUtil.st("---> dispH = " + this.rawDisplayHeight);
			LogUtil.st("---> argH  = " + argHeight);

			LogUtil.st("---> rawDisplayHeight = " + this.rawDisplayHeight);
			LogUtil.st("---> statusBarHeight  = " + MyApplication.getMyApplication().getDisplayInfo().statusBarHeight);
			LogUtil.st("---> scaledDensity    = " + MyApplication.getMyApplication().getDisplayInfo().scaledDensity);

			// If no preview size is cached, a camera is opened only long enough to compute one
			// from its parameters and is then released. A failure here ends setup through the
			// outer catch.
			if (MyApplication.getMyApplication().hasCameraPreviewSize()) {
				previewSize = MyApplication.getMyApplication().previewSize;
			} else {
				Camera c = Camera.open();
				previewSize = CameraUtil.setLoupePreviewSize(c.getParameters(), this.rawDisplayHeight, this.rawDisplayWidth);
				c.release();
			}

			int rotate = getActivity().getWindowManager().getDefaultDisplay().getRotation();
			LinearLayout.LayoutParams params = null;

			// For rotations 0 and 180, and any other value, the display height is passed with the
			// preview size as x,y. For 90 and 270, the display width is passed with x and y
			// swapped.
			switch (rotate) {
			case Surface.ROTATION_0:
				params = CameraUtil.getAspectLayout(displayHeight, previewSize.x, previewSize.y);
				break;
			case Surface.ROTATION_90:
				params = CameraUtil.getAspectLayout(displayWidth, previewSize.y, previewSize.x);
				break;
			case Surface.ROTATION_180:
				params = CameraUtil.getAspectLayout(displayHeight, previewSize.x, previewSize.y);
				break;
			case Surface.ROTATION_270:
				params = CameraUtil.getAspectLayout(displayWidth, previewSize.y, previewSize.x);
				break;
			default:
				params = CameraUtil.getAspectLayout(displayHeight, previewSize.x, previewSize.y);
				break;
			}

			cameraLayout.addView(textureView, params);
			
			// Surfaceが既に用意されていれば開始処理を呼ぶ
			cameraHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						LogUtil.out("postDelayed");
						if (textureView.getSurfaceTexture() != null) {
							listener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
						}
					} catch ( Throwable e ) {
						e.printStackTrace();
					}
				}
			}, 1000);

			// カメラの上に重ねるUIの読み込み(ヘルプボタン等)
			LayoutInflater li = getActivity().getLayoutInflater();
			filterBaseLayout = li.inflate(R.layout.fragment_janqrcampaign_filter, null);

			baseLayout.addView(filterBaseLayout);

			helpButton = (Button) filterBaseLayout.findViewById(R.id.helpButton);
			helpButton.setOnClickListener(this);

			zoomSeek = (SeekBar) filterBaseLayout.findViewById(R.id.zoomSeek);

			// Zoom changes reach the camera only when it is open, supports zoom and the progress
			// does not exceed getMaxZoom. Any exception is dropped.
			zoomSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try {
						if (camera != null) {
							Parameters p = camera.getParameters();
							if (camera.getParameters().isZoomSupported()) {
								if (progress <= p.getMaxZoom()) {
									p.setZoom(progress);
									camera.setParameters(p);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			});

			// 初回起動時以外はスレッドチェーンの完了を待つ
			if (!firstBoot) {
				ThreadPoolManager.getInstance().allocateChain().join();
			}
		} catch (Exception e) {
			// Any setup failure is reported as a manual exception and a toast; the help check and
			// the view return below still run.
			try {
				CrashExceptionHandler.manualException("Camera is init error." + e.toString());
				Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
			}
		}

		// Help is shown the first time only. The flag is set and saved right after, and a save
		// failure just prints the stack trace.
		if (!SettingsV4.getInstance().getJanQrCampaignHelpFlag()) {
			goHelp();
			
			try {
				SettingsV4.getInstance().setJanQrCampaignHelpFlag(true);
				SettingsV4.getInstance().save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Registers this fragment as current; cameraOpen compares against it and releases the
		// camera when another fragment is current.
		BaseFragmentActivity act = ((BaseFragmentActivity) getActivity());
		act.setCurrentFragmentIfNecessary(this);
		
		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);

		// When the process is exiting, returns before keep-screen-on, the caption and the zoom
		// reset.
		if (MyApplication.getMyApplication().isProcessExit()) {
			LogUtil.s("process is end");
			return;
		}

		LogUtil.s("CameraFragment::onResume: " + (camera != null));

		// onPause only stops the preview and keeps the camera, so a camera that is still open is
		// restarted here. This works because onPause cleared isPreviewStart.
		if (camera != null) {
			try {
				cameraStart();
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
			}
		}

		try {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Marks the next decoded frame as the first after resume.
			isResumePost = true;

			((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.reading));
		} catch (Exception e) {
			try {
				Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
			}
		}

		// SeekBarが残っている時があるので初期化
		if (zoomSeek != null) {
			// The camera zoom is not reset here; only the bar position returns to 0.
			zoomSeek.setProgress(0);
		}
	}

	/**
	 * カメラを起動する前に無条件に呼ばれるハンドラ
	 */
	private Runnable	cameraRunnable	= new Runnable() {

											@Override
											public void run() {
												try {
													// If cameraOpen returns false because another
													// fragment is current, camera stays null and
													// cameraStart returns at once. The layout is still
													// made visible.
													if (!stopFlag) {
														cameraOpen();
														if (surfaceIsCreate) {
															cameraStart();
														}
														baseLayout.setVisibility(View.VISIBLE);
													} else {
														// 停止中は非表示
														baseLayout.setVisibility(View.INVISIBLE);
													}
												} catch (Exception e) {
													try {
														Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
														baseLayout.setVisibility(View.INVISIBLE);
													} catch (Exception ex) {
													}
												}
											}
										};

	/**
	 * カメラの準備
	 */
	public boolean cameraOpen() {
		// Only the fragment the activity reports as current may hold the camera; otherwise any
		// camera held here is released.
		BaseFragment fragment = ((BaseFragmentActivity) getActivity()).getInternalCurrentFragment();

		// カメラフラグメントはアクティブか判定
		// これが非アクティブの場合はカメラを占有しない
		if (fragment != this) {
			release();
			return false;
		}
		// Opens the default camera only when none is held, and returns true only in that case. A
		// second call returns false and changes nothing.
		if (camera == null) {
			// カメラを開く
			camera = Camera.open();

			// パラメータを取得
			Camera.Parameters p = camera.getParameters();
			// EAN向けのプレビューサイズを設定
			previewSize = CameraUtil.setEanPreviewSize(p);
			p.setPreviewSize(previewSize.x, previewSize.y);

			List<Camera.Size> list = p.getSupportedPreviewSizes();
			int k;
			for (k = 0; k < list.size(); k++) {
				LogUtil.s("support size[" + k + "]w = " + list.get(k).width + " / h = " + list.get(k).height);
			}

			// 処理フレーム
			procRect = new Rect(0, 0, previewSize.x, previewSize.y);

			// パラメータをセット
			camera.setParameters(p);

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			int rotate = getActivity().getWindowManager().getDefaultDisplay().getRotation();

			int degrees = 0;
			switch (rotate) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			// Worked example for a back camera with orientation 90: ROTATION_0 gives
			// (90-0+360)%360 = 90, and ROTATION_90 gives 0. For a front camera with orientation
			// 270 at ROTATION_90, (90+270)%360 = 0, then (360-0)%360 = 0.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				degrees += info.orientation;
				degrees %= 360;
				degrees = (360 - degrees) % 360;
				if (degrees == 360)
					degrees = 0;
			} else {
				degrees = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(degrees);

			// The bar's range follows the camera's maximum zoom; without zoom support the bar is
			// hidden.
			if (camera.getParameters().isZoomSupported() && camera.getParameters().getMaxZoom() > 0) {
				zoomSeek.setMax(p.getMaxZoom());
			} else {
				zoomSeek.setVisibility(View.GONE);
			}

			return true;
		} else {
			// すでに開いている
		}

		return false;
	}

	/**
	 * Needs the camera from cameraOpen and the texture stored by the texture listener. Resetting
	 * runningNow lets the first timed autofocus run, and runManual true keeps touch focus off
	 * until that autofocus starts.
	 */
	public void cameraStart() {
		if (camera == null) {
			return;
		}

		if (isPreviewStart) {
			return;
		}

		// カメラは開いているが未だプレビューを開始していない
		isPreviewStart = true;
		camera.setPreviewCallback(previewCallback);

		int ver = DeviceUtil.getDeviceVersion();

		try {
			// Below API 16 the SurfaceHolder is used for the preview when one exists; otherwise the
			// TextureView's texture is used. An IOException is ignored, so the preview may start
			// with no target.
			if (ver < 16 && surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			} else {
				camera.setPreviewTexture(texture);
			}
		} catch (IOException e) {
		}

		// Decoding is enabled only after the preview has started, so onPreviewFrame sees isDecode
		// true from the first frame.
		camera.startPreview();
		isDecode = true;
		this.runManual = true;
		this.runningNow = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		cameraHandler.removeCallbacks(cameraRunnable);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				// If the torch is on, it is turned off before the preview stops. Errors while
				// reading or setting the flash mode are logged and do not stop the pause.
				if (params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
				}
			} catch (Exception e) {
				LogUtil.out(e);
			}

			// Cleared before stopping, so a frame delivered during shutdown is ignored and the
			// next cameraStart restarts the preview.
			isPreviewStart = false;
			isDecode = false;

			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (zoomSeek != null) {
				zoomSeek.setProgress(0);
			}
		}

		LogUtil.s("CameraFragment::onPause");

		if (MyApplication.getMyApplication().isProcessExit()) {
			release();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		LogUtil.s("Camera::onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cleared so that cameraRunnable does not start a preview on a view that is gone, before
		// the camera is released.
		this.surfaceIsCreate = false;
		release();
		MyApplication.cleanupView(baseLayout);

		LogUtil.s("Camera::onDestroyView");
	}


	/**
	 * カメラのオートフォーカス実行
	 */
	private void autoFocusImpl(boolean manual) {
		try {
			// 処理実行中はスキップ
			if (runningNow) {
				return;
			}

			if (camera == null) {
				return;
			}
			if (!isDecode) {
				return;
			}
			synchronized (this) {
				runningNow = true;
				this.runManual = manual;

				if (manual) {
					camera.autoFocus(autoFocusManualCallback);
				} else {
					camera.autoFocus(autoFocusCallback);
				}
			}
		} catch (Exception e) {
			LogUtil.out(e);
		}
	}

	/**
	 * カメラのオートフォーカスキャンセル(未使用)
	 */
	private void cancelAutoForcus() {
		synchronized (this) {
			if (camera != null) {
				try {
					camera.cancelAutoFocus();
				} catch (Exception e) {
					LogUtil.out(e);
				}
			}

			runningNow = false;
		}
	}

	/**
	 * 画面遷移(デコード完了、解析結果チェック後)
	 * 
	 * @param from
	 */
	protected void transitionDecodeResult(String from) {
		LogUtil.s("transitionDecodeResult");
		BaseIconV4 iconQr = IconUtil.createPlainIconFromBarcode(parseResultQr);
		BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(parseResultJan);

		// 解析が終わったので再度解析しないように解析結果をクリアする
		timeResultQr = 0;
		decodeResultQr = null;
		decodeResultJan = null;
		parseResultQr = null;
		parseResultJan = null;

		try {
			String janSource = icon.getSource().getRawData();
			String qrSource = iconQr.getSource().getRawData();
			
			// 初期設定で保存されたものとあってるか確認
			if (qrSource.equals(SettingsV4.getInstance().getJanQrCampaignUrl())) {
				// 約束されたURLにJANコードを付けて呼ぶ
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(qrSource + "?jan=" + URLEncoder.encode(janSource, "UTF-8")));
				startActivity(i);
			} else {
				DialogUtil.showQuitDialog((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), null, MyApplication.getResourceString(R.string.janqr_campaign_check), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * エラーToastを表示した後に再開させる
	 */
	protected void notifyException(final int rid) {
		final Activity activity = getActivity();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(activity, rid, Toast.LENGTH_SHORT).show();
				} catch (Throwable th) {
				}
			}
		});

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isDecode = true;
			}
		}, 1000);
	}

	/**
	 * Surfaceの準備完了リスナ
	 */
	private Callback	surfaceCallback	= new Callback() {

											@Override
											public void surfaceCreated(SurfaceHolder holder) {
												// 生成された時にカメラを起動する
												surfaceIsCreate = true;

												LogUtil.s("surfaceCreated");
												if (!isAbort()) {
													if (!stopFlag) {
														// カメラプレビューデータ取得
														try {
															cameraStart();
														} catch (Exception e) {
															Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
														}
														LogUtil.s("surfaceCreated finish");
													}
												}
											}

											@Override
											public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
												LogUtil.s("surfaceChange");
											}

											@Override
											public void surfaceDestroyed(SurfaceHolder holder) {
												// カメラ終了
												surfaceIsCreate = false;
												release();
											}
										};

	/**
	 * TextureViewの準備完了リスナ
	 */
	private TextureView.SurfaceTextureListener	listener	= new TextureView.SurfaceTextureListener() {

																@Override
																public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
																	// 生成された時にカメラを起動する
																	surfaceIsCreate = true;
																	JanQrCampaignCameraFragment.this.texture = surface;

																	LogUtil.s("surfaceCreated");
																	if (!isAbort()) {
																		if (!stopFlag) {
																			// カメラプレビューデータ取得
																			try {
																				cameraStart();
																			} catch (Exception e) {
																				Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
																			}
																			LogUtil.s("surfaceCreated finish");
																		}
																	}
																}

																@Override
																public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
																}

																@Override
																public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
																	// Returning false tells TextureView not to release
																	// the SurfaceTexture itself.
																	LogUtil.s("onSurfaceTextureDestroyed");
																	// カメラ終了
																	surfaceIsCreate = false;
																	release();
																	return false;
																}

																@Override
																public void onSurfaceTextureUpdated(SurfaceTexture surface) {
																}
															};

	/**
	 * カメラ停止
	 */
	private void release() {
		isPreviewStart = false;
		isDecode = false;

		Camera cm;
		synchronized (this) {
			cm = camera;
			camera = null;
		}

		if (cm != null) {
			try {
				cm.setPreviewCallback(null);
				cm.stopPreview();
			} catch (Exception e) {
			}

			try {
				cm.release();
			} catch (Exception e) {
			}
		}
		ThreadPoolChain chain = ThreadPoolManager.getInstance().allocateChain();
		chain.cancel();
	}

	/**
	 * オートフォーカス完了コールバック
	 */
	private AutoFocusCallback	autoFocusCallback		= new AutoFocusCallback() {
															// Clears runningNow whether or not focus succeeded,
															// so the next timed or touch focus can run.
															public void onAutoFocus(boolean b, Camera camera) {
																LogUtil.out("isSuccess = " + b);
																runningNow = false;
															}
														};

	private AutoFocusCallback	autoFocusManualCallback	= new AutoFocusCallback() {

															@Override
															public void onAutoFocus(boolean success, Camera camera) {
																// Delegates to the timed callback for runningNow,
																// then clears runManual, which re-enables touch
																// focus.
																autoFocusCallback.onAutoFocus(success, camera);
																runManual = false;
															}
														};

	/**
	 * Passed to every second-stage decode call, whereas first-stage calls get a fresh DecodeResult
	 * each time.
	 */
	private DecodeResult pDecode = new DecodeResult();
	
	/**
	 * プレビューフレームからQRとJANを順にデコードするPreviewCallback
	 */
	private PreviewCallback		previewCallback			= new PreviewCallback() {

														@Override
														public void onPreviewFrame(final byte[] data, Camera camera) {
															// Runs on each frame. It triggers timed autofocus
															// and the 2000 ms timeout on this thread, and hands
															// the decoding to the chain along with the frame's
															// byte array.
															if (isDecode) {
																if (isResumePost) {
																	LogUtil.s("!!!!first onPrevieFrame!!!!");
																	if (DeviceUtil.getDeviceVersion() < 16 && surfaceView != null) {
																		surfaceView.invalidate();
																	} else {
																		textureView.invalidate();
																	}

																	isResumePost = false;
																}

																// タイマー制御
																if (afTime + NEXT_AF_TIME <= System.currentTimeMillis()) {
																	autoFocusImpl(false);
																	NEXT_AF_TIME = DEFAULT_AF_TIME;
																	afTime = System.currentTimeMillis();
																}

																// QR/JANコード解析スレッド
																ThreadPoolChain chainHi = ThreadPoolManager.getInstance().allocateChain();
																// A chain that already holds more than one task is
																// cancelled before this frame's task is added.
																if (chainHi.count() > 1) {
																	chainHi.cancel();
																}

																final Activity activity = getActivity();

																// For a QR read at 5000, a frame at 7001 passes this
																// test but one at 7000 does not. A passing frame is
																// not decoded: the state is cleared, focus is forced
																// and the timeout toast is shown.
																if (timeResultQr > 0 && (timeResultQr + 2000) < System.currentTimeMillis()) {
																	// 2秒たったら再度オートフォーカスしながら繰り返すようにする

																	autoFocusImpl(true);
																	timeResultQr = 0;

																	decodeResultQr = null;
																	decodeResultJan = null;
																	parseResultQr = null;
																	parseResultJan = null;

																	try {
																		toast_showing = true;

																		notifyException(R.string.janqr_campaign_timeout);

																		handler.postDelayed(new Runnable() {
																			@Override
																			public void run() {
																				toast_showing = false;
																			}
																		}, 1500);
																	} catch (Throwable e) {
																	}

																	return;
																}
																

																// Each task fills the QR result first. Once a QR
																// result exists, later frames fill only the JAN
																// result. A QR result with a nonzero code still
																// moves the next frame to the JAN stage, and the
																// else branch below then clears it. The timer starts
																// only on a QR code of 0.
																chainHi.setRunnable(new Runnable() {
																	@Override
																	public void run() {
																		if (isDecode && activity != null) {
																			try {
																				if (decodeResultQr != null) {
																					decodeResultJan = CameraUtil.decode(data, previewSize.x, previewSize.y, procRect.left, procRect.top, procRect.right - procRect.left, procRect.bottom - procRect.top, pDecode, 1001);
																				} else {
																					decodeResultQr = CameraUtil.decode(data, previewSize.x, previewSize.y, procRect.left, procRect.top, procRect.right - procRect.left, procRect.bottom - procRect.top, new DecodeResult(), 1000);
																					if (decodeResultQr != null && decodeResultQr.resultCode == 0) {
																						// 最初にQRを取得した時間を記録する
																						timeResultQr = System.currentTimeMillis();
																					}
																				}
																
																			} catch (Throwable th) {
																			}
																				
																			// Reached only when both results are present. If
																			// the QR code is non-zero, all state is cleared and
																			// scanning restarts from the QR stage; if only the
																			// JAN is non-zero, the JAN is retried in the window.
																			if ( decodeResultQr != null && decodeResultJan != null ) {
																				LogUtil.s(String.format("%x %x", decodeResultQr.resultCode, decodeResultJan.resultCode));
																				if ( decodeResultQr.resultCode == 0 && decodeResultJan.resultCode == 0) {
																					// Checked again because decoding may have been
																					// switched off since the task was queued.
																					if (isDecode) {

																						// A pair is accepted only if no toast is showing and
																						// both raw byte arrays are non-empty. isDecode goes
																						// false before posting, so later frames are ignored
																						// until notifyException or cameraStart turns it back
																						// on.
																						if (!toast_showing && decodeResultQr.rawBytes != null && decodeResultQr.rawBytes.length > 0 && decodeResultJan.rawBytes != null && decodeResultJan.rawBytes.length > 0) {
																							isDecode = false;
																							final DecodeResult qrResult = decodeResultQr;
																							final DecodeResult janResult = decodeResultJan;

																							try {
																								LogUtil.s(new String(decodeResultQr.rawBytes));
																								LogUtil.s(new String(decodeResultJan.rawBytes));
																							} catch (Exception e) {
																								e.printStackTrace();
																							}
																	
																							activity.runOnUiThread(new Runnable() {
																								@Override
																								public void run() {
																									// Parsing runs on the UI thread, so decodeResultQr
																									// or decodeResultJan may have been reset by then;
																									// the results captured before posting are used
																									// instead of the fields.
																									if (qrResult.rawBytes != null) {
																										try {
																											parseResultQr = IconitParser.parse(qrResult.rawBytes);
																											parseResultQr.setSymbolType(qrResult.decodedSymbolType);
																										} catch (IconitParserException e) {
																											LogUtil.st(e);
																										}
																									}
																	
																									if (janResult.rawBytes != null) {
																										try {
																											parseResultJan = IconitParser.parse(janResult.rawBytes);
																											parseResultJan.setSymbolType(janResult.decodedSymbolType);
																										} catch (IconitParserException e) {
																											LogUtil.st(e);
																										}
																									}
																	
																									// 2次元コードとJANコードが解析できたら画面遷移を行う
																									if (parseResultQr == null || parseResultQr.isParseError() || parseResultQr.getDataType() == 5 || parseResultJan == null || parseResultJan.isParseError() || parseResultJan.getDataType() == 5) {
																										try {
																											toast_showing = true;
																											notifyException(R.string.data_not_support);
																	
																											handler.postDelayed(new Runnable() {
																												@Override
																												public void run() {
																													toast_showing = false;
																												}
																											}, 1500);
																										} catch (Throwable th) {
																										}
																										return;
																									} else {
																										// 解析は成功しているが空白のコードが読み込まれた
																										if (parseResultQr.getItems().length == 0 || parseResultJan.getItems().length == 0) {
																											try {
																												toast_showing = true;
																												notifyException(R.string.camera_parse_error);
																												handler.postDelayed(new Runnable() {
																													@Override
																													public void run() {
																														toast_showing = false;
																													}
																												}, 1500);
																											} catch (Throwable th) {
																											}
																											return;
																										}
																									}
																	
																									try {
																										transitionDecodeResult("Camera");
																									} catch (Exception e) {
																										LogUtil.st(e);
																									}
																								}
																							});
																						}
																					}
																				} else if (decodeResultQr.resultCode == 0) {
																					// QRは取得済みなので2秒以内はJANのみ読み直す
																					decodeResultJan = null;
																				} else {
																					// どちらかの読み取りに失敗したので状態をクリアする
																					boolean janRead = decodeResultJan.resultCode == 0;
																					timeResultQr = 0;
																					decodeResultQr = null;
																					decodeResultJan = null;
																					parseResultQr = null;
																					parseResultJan = null;
																					
																					if ( !toast_showing && janRead ) {
																					try {
																						toast_showing = true;
																						notifyException(R.string.camera_parse_error);
																	
																						handler.postDelayed(new Runnable() {
																							@Override
																							public void run() {
																								toast_showing = false;
																							}
																						}, 1500);
																					} catch (Throwable th) {
																					}
																					}
																				}
																			}
																		} else {
																			// The task was queued before decoding stopped or
																			// before the activity was gone.
																			LogUtil.s(">>ignore");
																		}
																	}
																});
																chainHi.start();
															}
														}
													};
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.helpButton ) {
			goHelp();
		}
	}

	/**
	 * Opens DialogLikeActivity with FromType 4 through IconitStackIntent. It is used both by the
	 * button and by the first-time check in onCreateView.
	 */
	private void goHelp() {
		IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
		intent.setCallActivity(new ActivityInformation(DialogLikeActivity.class));
		intent.putExtra("FromType", 4);
		intent.startActivity();
	}
}
