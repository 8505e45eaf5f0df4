/*
 * Records a short video from the device camera, keeps it as a temporary MP4 and uploads it,
 * handing the server's file id back to the caller. Setup runs in order: onCreate reads the length
 * limit, builds the views, checks camera and microphone permissions and opens the camera. The
 * surface callback then starts the preview. The record button runs the start and stop tasks on
 * pool threads while UI changes are posted to the main-thread handler, and the flags isRecording
 * and isSwitching gate taps. onPause releases the camera, recorder and surface, and onResume
 * rebuilds them.
 */
package jp.teldera.app_barcodereader.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectListener;
import jp.teldera.app_barcodereader.connect.ConnectType;
import jp.teldera.app_barcodereader.connect.ConnectUploadListener;
import jp.teldera.app_barcodereader.connect.HttpContent;
import jp.teldera.app_barcodereader.connect.RequestParam;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolChain;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

/**
 * Listens to its own SurfaceView, MediaRecorder events, button clicks and permission results, and
 * also gets network callbacks from the connect controller it registers with in onCreate.
 */
public class VideoRecordActivity extends BaseFragmentActivity
					implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener,
								MediaRecorder.OnErrorListener, OnClickListener,
								ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Tick interval of the progress timer in milliseconds; each tick adds UPDATE_PROGRESS to
	 * recordTime.
	 */
	private static final int UPDATE_DELAY = 500;
	/**
	 * Progress units added per tick. It is static and set in onCreate from MAX_RECORD_DURATION, so
	 * the full length maps to about 100 units.
	 */
	private static int UPDATE_PROGRESS;
	/**
	 * Shortest length in seconds a recording must reach before upload is enabled.
	 */
	private static final int MIN_RECORD_SEC = 3;
	/**
	 * Progress value matching MIN_RECORD_SEC. It is compared with recordTime to enable upload and
	 * shown as the secondary progress.
	 */
	private static int RECORD_MIN_PROGRESS;
	/**
	 * Recorder time limit in milliseconds. It is static and only overwritten by a positive maxsec
	 * extra, so a launch without one keeps the value left by an earlier launch.
	 */
	private static int MAX_RECORD_DURATION = 10000;

    /**
     * frontCameraId and defaultCameraId are filled by the first camera scan in initializeCamera;
     * currentCameraId toggles between them.
     */
    private int currentCameraId = 0, frontCameraId = 0, defaultCameraId = 0;
    private boolean isFrontCamera = false;
    /**
     * Once true, initializeCamera reopens currentCameraId directly and skips the camera scan.
     */
    private boolean isGetCameraInfo = false;

    /**
     * Progress units, not milliseconds. It is reset by startProgress and raised by update.
     */
    private int recordTime;//録画進捗(プログレス値)

    private ProgressBar pb;
    private ProgressBar progbar;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private ImageView rec, cameraSwitch;
    private Button upload;

    private LinearLayout sfLayout;

    /**
     * Recorder and camera share one lifecycle. The camera is unlocked for the recorder in
     * initializeMediaRecorder and locked again in stopRecordTask before it is released.
     */
    private MediaRecorder myRecorder;
    private Camera camera;

    /**
     * Set true on the UI thread before the start task runs, so a second tap takes the stop path.
     * Cleared only by stopRecordTask and the error paths.
     */
    private boolean isRecording;
    /** 入力制限フラグ*/
    private boolean isSwitching;
    /**
     * Non-null while a stop task is queued or running, which keeps stopRecorder from starting a
     * second one.
     */
    private ThreadPoolChain chain;
    /**
     * Activity fields are set up on the main thread, so both handlers post to the main looper.
     * timeHandler carries only the progress ticks, so removeCallbacks on it cancels nothing else.
     */
    private Handler timeHandler = new Handler();
    private Handler handler = new Handler();
    /**
     * Preview frame rate read in openCamera and passed to the recorder.
     */
    private int frameRate;

    private RequestParam param;
    /**
     * True once camera and audio are both granted. onResume rebuilds the camera surface only when
     * it is set.
     */
    private boolean hasPermission = false;//パーミッション取得済みフラグ

    /**
     * Re-posts itself every UPDATE_DELAY ms while isRecording holds. The first run after recording
     * stops removes it and ends the loop.
     */
    private Runnable updateRunnable = new Runnable(){
		@Override
		public void run() {
			if(isRecording){
				update();
				timeHandler.postDelayed(updateRunnable, UPDATE_DELAY);
			}else{
				timeHandler.removeCallbacks(updateRunnable);
			}
		}
    };

    /**
     * Screen stays on while this activity is shown so a recording is not cut by the display
     * timeout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //録画時間
        int sec = 0;
        Intent intent = getIntent();
        // maxsec may come as a string or an int. A missing or non-numeric string makes parseInt
        // throw, and the int extra is read instead with 0 as default.
        try{
        	String seconds = intent.getStringExtra("maxsec");
        	sec = Integer.parseInt(seconds);
        }catch(Throwable t){
        	sec = intent.getIntExtra("maxsec", 0);
        }

        //指定がない場合はデフォルト値
        if(sec > 0){
        	MAX_RECORD_DURATION = sec * 1000;
        }else{
        	sec = MAX_RECORD_DURATION / 1000;
        }

        // With the default 10000 ms: 10000/500 = 20 ticks, 100/20 = 5 units per tick. With maxsec
        // 60: 60000/500 = 120 and 100/120 = 0, so the max lifts it to 1.
        UPDATE_PROGRESS =  Math.max(1, 100 / (MAX_RECORD_DURATION / UPDATE_DELAY));
        // 3 s of 10 s gives 30, and 3 s of 60 s gives 5. It must be computed before setupLayout,
        // which copies it into the progress bar.
        RECORD_MIN_PROGRESS =  (int) ((float) MIN_RECORD_SEC / sec * 100f);

        // Builds the views and, when permissions are already held, opens the camera.
        setupLayout();

		getConnectController().setObserver(this);
    }

	/**
	 * After onPause's releaseForce the surface view is null, so setSurfaceLayout here creates and
	 * adds a new one. Its surfaceChanged callback then restarts the preview.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//明示的に権限＋DENIEDの場合を考慮
		if(hasPermission){
			getConnectController().enableObserver();
			pb.setProgress(0);
			this.setSurfaceLayout();
		}
	}

    /**
     * Stops the recording if one is running, releases the camera and detaches the surface. The
     * observer wait is disabled first so network callbacks are held while paused.
     */
    @Override
    protected void onPause() {
    	super.onPause();

		getConnectController().disableObserverWait();

		//強制リリース
		try{	releaseForce();	}catch(Exception e){}

		//録画ファイル削除はonDestroyで実行
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The temporary video is removed only when the activity is destroyed, so a recording
		// survives a pause and can still be uploaded after resume.
		deleteVideoFile();
	}

	//録画されたビデオ削除
	public static void deleteVideoFile(){
        // Same temporary path and name that initializeMediaRecorder writes and the upload button
        // reads.
        File myRecordFile = new File(LogicUtil.getExternalApplicationTmpStoragePath(), "sample.mp4");
        LocalStorageV4.recursiveRemoveFile(myRecordFile);
	}

    /** Set autofocus on ACTION_UP */
    private boolean isAutoFocus;
    /** Using autofocus */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts one autofocus per finger lift. isAutoFocus blocks a new request until the
        // callback or an exception clears it.
        if (event.getAction() == MotionEvent.ACTION_UP &&! isAutoFocus) {
            isAutoFocus = true;
            try {
                if(camera != null){ camera.autoFocus(autoFocusCallback); }
            } catch (Exception e) {
                isAutoFocus = false;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Call back method when the auto focus is set */
    private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

        // Clears the guard whether focus succeeded or not, so the next tap can focus again.
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            isAutoFocus = false;
        }
    };

    /**
     * Opens the front camera by its index; any other id opens the platform's default camera with
     * Camera.open(). The preview is fixed at 640x480 and its frame rate is kept for the recorder.
     */
    private void openCamera(int cameraId) throws Exception {
        if (cameraId == frontCameraId) {
            camera = Camera.open(cameraId);
        } else {
            camera = Camera.open();
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        frameRate = parameters.getPreviewFrameRate();//MediaRecorderに後でセット
        camera.setParameters(parameters);

        // Set the camera's display orientation angle
		int rotation;
		// Turns the screen rotation into degrees so the preview matches the display.
		int degrees = 0;
		int displayOrientation=0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		if (cameraId == frontCameraId) {
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
		}else {
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		}
		rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		switch(rotation) {
		  case Surface.ROTATION_0:
			degrees =  0;
			break;
		  case Surface.ROTATION_90:
			degrees =  90;
			break;
		  case Surface.ROTATION_180:
			degrees =  180;
			break;
		  case Surface.ROTATION_270:
			degrees =  270;
			break;
		 }
		// Front camera mirrors, so its angle is negated. Sensor 270 at rotation 0: (270+0)%360 =
		// 270, then (360-270)%360 = 90. Back camera sensor 90 at rotation 0: (90-0+360)%360 = 90.
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			displayOrientation = (info.orientation + degrees) % 360;
			displayOrientation = (360 - displayOrientation) % 360;
		}else{
			displayOrientation = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(displayOrientation);
    }

	 /**
	  * Always releases first, so camera is null at the check and a fresh instance is opened. Runs
	  * on the UI thread or a pool thread, so view changes go through the handler or runOnUiThread.
	  */
	 private void initializeCamera() {

	        this.releaseCamera();

	        if (camera == null) {

                try {
                    if (isGetCameraInfo) {
                        openCamera(currentCameraId);
                    }else{

						// First call only: scans every camera. The last back-facing and last
						// front-facing indexes win.
						isFrontCamera = false;
						int numberOfCameras = Camera.getNumberOfCameras();
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						for (int i = 0; i < numberOfCameras; i++) {
							Camera.getCameraInfo(i, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								defaultCameraId = i;
							} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								frontCameraId = i;
								isFrontCamera = true;
							}
						}

						// When a front camera exists it is opened first; otherwise the back camera
						// is used.
						if(isFrontCamera){
							currentCameraId = frontCameraId;
						}else{
							currentCameraId = defaultCameraId;
						}

                        openCamera(currentCameraId);
                        isGetCameraInfo = true;
                        // The switch button is shown only when a front camera was found.
                        if (isFrontCamera) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    cameraSwitch.setVisibility(View.VISIBLE);
                                }
                            });
                        }
					}
                } catch (Exception e) {
                    // If the camera cannot be opened, the error is shown and the activity ends.
                    LogUtil.out(e.toString());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(VideoRecordActivity.this,
                                    R.string.camera_starting_error,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
	        }
	 }

    /**
     * Each step is tried in turn and any exception is logged, and camera is set to null even then,
     * so callers can rely on null meaning no open camera.
     */
    private void releaseCamera(){
        try{
            if(camera != null){
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.release();
            }
        }catch(Exception e){
            LogUtil.out(e);
        }
    	camera = null;
    }

    /**
     * Shows the busy spinner and hides the controls, then reopens the other camera on a pool
     * thread. The caller has already set isSwitching to block other taps until this finishes.
     */
    private void switchCamera(){

    	handler.post(new Runnable(){
			@Override
			public void run() {
				progbar.setVisibility(View.VISIBLE);
				upload.setEnabled(false);

				cameraSwitch.setVisibility(View.INVISIBLE);
			}
    	});

        Runnable r = new Runnable() {
			@Override
			public void run() {
				// Toggles between the two ids found by the scan. With no front camera both stay 0,
				// so the same camera is reopened.
				if(currentCameraId == frontCameraId){
					currentCameraId = defaultCameraId;
				}else{
					currentCameraId = frontCameraId;
				}

				// Reopens the camera and recomputes the surface size off the UI thread;
				// setSurfaceLayout posts the view change itself.
				initializeCamera();
				setSurfaceLayout();

				// Back on the UI thread: restores the controls, keeps upload tied to the reached
				// progress, restarts the preview on the existing holder and then clears
				// isSwitching.
				handler.post(new Runnable(){
					@Override
					public void run() {
						progbar.setVisibility(View.INVISIBLE);

						if(recordTime >= RECORD_MIN_PROGRESS){
							upload.setEnabled(true);
						}else{
							upload.setEnabled(false);
						}

						cameraSwitch.setVisibility(View.VISIBLE);

				        previewStart();
				        isSwitching = false;
					}
		    	});
			}
	    };
	    ThreadPoolManager.getInstance().allocateChain(r).start();
   }

	/**
	 * Only the first change after a surface is attached stores the holder and starts the preview.
	 * Later size changes are ignored until releaseForce nulls the holder.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if(surfaceHolder == null){
            surfaceHolder = holder;
            previewStart();
        }

        //リスナ解除はonPause時(そのまま放置)
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        //surfaceviewは破棄しない
	}

    /**
     * No-op without an open camera. An IOException from binding the holder is dropped and
     * startPreview is still called.
     */
    private void previewStart() {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException exception) {
                ;
            }
            camera.startPreview();
        }
    }

    /**
     * Picks the supported preview size with the largest area that fits both bounds. For bounds
     * 720x480 with 640x480, 720x480 and 352x288 supported, 720x480 wins (345600 > 307200). Returns
     * null when nothing fits.
     */
    private Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Size result = null;
        Camera.Parameters p = parameters;
        for (Size size : p.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sizes the surface so its width fills the screen, rotating the landscape camera frame into
     * portrait by swapping width and height. May run on a pool thread, so the view change is
     * posted to the handler.
     */
    private void setSurfaceLayout() {
    	LinearLayout.LayoutParams camParams = null;
        boolean flag = true;
        // flag false means the view was released by releaseForce, so a new one is created, given
        // this activity as callback and added below; otherwise the current view is only resized.
        if(surfaceView == null) {
        	flag = false;
        	surfaceView = new SurfaceView(getApplicationContext());
        	SurfaceHolder sHolder = surfaceView.getHolder();
          	sHolder.addCallback(this);
           	sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int statusBarHeight = MyApplication.getMyApplication().getDisplayInfo().statusBarHeight;

        int height = MyApplication.getMyApplication().getDisplayInfo().height;
        int width = MyApplication.getMyApplication().getDisplayInfo().width;

        LogUtil.out("@TEST DisplaySize width = " + MyApplication.getMyApplication().getDisplayInfo().width + " / " + "height = " + MyApplication.getMyApplication().getDisplayInfo().height + " / statusBar = " + statusBarHeight);

        // While recording, the size comes from the recorder profile or the preview. Otherwise it
        // comes from the preview, opening the camera first if needed.
        if(isRecording){
        	float dispW = (float)width;
        	float dispH = (float)height;
        	float dispA = dispH / dispW;

        	Camera.Parameters parameters = camera.getParameters();
        	CamcorderProfile profile = null;
        	// dispA is height/width. 1080x1620 gives 1.5, within 0.1 of 720x480's ratio, so
        	// 720x480 is the bound. 1080x1920 gives about 1.78, so 640x480 is used.
        	if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_HIGH)) {
        		profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH);
        		float video720x480A = 1.5f;//720x480 (DVD size)

        		LogUtil.out("@TEST dispA = " + dispA + " / 720x480A = 1.5 / diff = " + Math.abs(dispA - video720x480A));

        		Size size;
        		if(Math.abs(dispA - video720x480A) < 0.1f){
        			//DVD画面と比率が近い場合はそれに合わせる
        			size = getBestPreviewSize(720, 480, parameters);
        		}else{
        			size = getBestPreviewSize(640, 480, parameters);
        		}

        		profile.videoFrameWidth = size.width;
        		profile.videoFrameHeight = size.height;
        	}else{
        		profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
        	}


			// A 640-wide frame is scaled from the profile size; other widths fall back to the
			// preview size.
			if(profile.videoFrameWidth == 640){
				//640x480
	        	int camWidth = 0;
	        	int camHeight = 0;
	        	//幅基準にする
	            float hideRatio = dispW / profile.videoFrameHeight;
	            LogUtil.out("@TEST scale = " + hideRatio + " / " + "dispW(" + width + ") / videoFrameH(" + profile.videoFrameHeight + ")");
	            // Width-based scale: display width 1080 over frame height 480 gives 2.25, so
	            // 640x480 becomes 1440x1080.
	            camWidth = (int)(profile.videoFrameWidth * hideRatio);
	            camHeight = (int)(profile.videoFrameHeight * hideRatio);
	            LogUtil.out("@TEST VideoFrameSize width = " + profile.videoFrameWidth + " / " + "height = " + profile.videoFrameHeight);
	            // Arguments are swapped: width gets camHeight and height gets camWidth. In the
	            // example the surface is 1080 wide and 1440 tall.
	            camParams = new LinearLayout.LayoutParams(camHeight, camWidth, 0);
			}else{
				Size size = parameters.getPreviewSize();
				float hideRatio = dispW / size.height;
	            LogUtil.out("@TEST scale = " + hideRatio + " / " + "dispW(" + width + ") / sizeH(" + size.height + ")");
	            int camWidth = (int)(size.width * hideRatio);
	            int camHeight = (int)(size.height * hideRatio);
	            camParams = new LinearLayout.LayoutParams(camHeight, camWidth, 0);
			}
        }else{
        	if(camera == null){
        		this.initializeCamera();
        	}
        	Camera.Parameters parameters = camera.getParameters();
        	Size size = parameters.getPreviewSize();
			LogUtil.out("@TEST PreviewSize width = " + size.width + " / " + "height = " + size.height);
        	// Same width-based scale with the preview size. 640x480 on a 1080-wide screen gives
        	// 1080 by 1440 after the swap below.
        	float hideRatio = (float)width / size.height;//基準を幅にする
            int camWidth = (int)(size.width * hideRatio);
            int camHeight = (int)(size.height * hideRatio);
            camParams = new LinearLayout.LayoutParams(camHeight, camWidth, 0);
        }
        LogUtil.out("@TEST CamParamSize width = " + camParams.width + " / " + "height = " + camParams.height);

        //UIスレッドしか受け付けないため
        final boolean fX = flag;
    	final LinearLayout.LayoutParams pX = camParams;

        // Views may only be changed on the UI thread, and this method also runs on pool threads.
        // If attaching fails, the error is shown and the activity ends.
        handler.post(new Runnable(){

			@Override
			public void run() {
				try {
		        	if(fX) {
		        		surfaceView.setLayoutParams(pX);
		        	}else {
		        		sfLayout.addView(surfaceView, pX);
		        	}
		        }
		        catch(Exception e) {
		        	handler.post(new Runnable(){

						@Override
						public void run() {
							Toast.makeText(VideoRecordActivity.this,
					                R.string.camera_starting_error,
					                Toast.LENGTH_SHORT).show();
		                finish();
						}
		        	});
		        }
			}
        });
    }

	/**
	 * onCreate時に呼び出されるView構築メソッド.
	 */
	private void setupLayout(){

		// Vertical root that holds the camera area; the inflated menu is then laid over it with
		// addContentView.
		LinearLayout rootLayout = new LinearLayout(getApplicationContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setContentView(rootLayout, rootParam);

        surfaceView = new SurfaceView(getApplicationContext());
        SurfaceHolder sHolder = surfaceView.getHolder();
        sHolder.addCallback(this);
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // 48 scaled-density pixels: the spacer above the surface, so the preview starts below that
        // strip.
        int pX = (int) (48f * dm.scaledDensity);

        sfLayout = new LinearLayout(getApplicationContext());
        sfLayout.setOrientation(LinearLayout.VERTICAL);
        sfLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        //補助メニュー#display#
        View space = new View(getApplicationContext());
        ViewGroup.LayoutParams subParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pX);
        sfLayout.addView(space, subParam);
        subParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sfLayout.addView(surfaceView, subParam);
        // Weight 1 with zero height makes the camera area take whatever height the root has left.
        LinearLayout.LayoutParams sfLayParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        rootLayout.addView(sfLayout, sfLayParam);

        ViewGroup vgroup = (ViewGroup) this.getLayoutInflater().inflate(R.layout.view_video_record_sub_menu, null);

        //カメラ切替ボタン
        cameraSwitch = (ImageView)vgroup.findViewById(R.id.camera_switching);
        cameraSwitch.setOnClickListener(this);

        progbar = (ProgressBar)vgroup.findViewById(R.id.progressBar);

        //補助メニュー#controller#
	        //#ベース#
	        LinearLayout controller = (LinearLayout)vgroup.findViewById(R.id.menu_base);
		        //キャンセルボタン
		        Button cancel_btn = (Button)controller.findViewById(R.id.cancel_btn);
		        cancel_btn.setOnClickListener(this);
		        //録画ボタン
		        rec = (ImageView)controller.findViewById(R.id.rec_btn);
		        rec.setOnClickListener(this);
		        //アップロードボタン
		        upload = (Button)controller.findViewById(R.id.upload_btn);
		        upload.setOnClickListener(this);
		        upload.setEnabled(false);
		        //プログレスバー
		        pb = (ProgressBar)controller.findViewById(R.id.progress_bar);
		        // Marks the upload threshold on the bar, e.g. 30 of the scale for the default 10 s
		        // limit.
		        pb.setSecondaryProgress(RECORD_MIN_PROGRESS);//アップロード可能エリア
        addContentView(vgroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int actionBarHeight = (int) (dm.scaledDensity * 48.0f);
        // Height left after a 48 and a 72 scaled-density strip. A 1920 px screen at density 3
        // gives 1920 - 144 - 216 = 1560.
        int allHeight = (int) (dm.heightPixels - actionBarHeight - dm.scaledDensity * 72.0f);//ActionBar.48-補助.72
        // Half the gap between that height and the screen width. In the example (1560 - 1080) / 2
        // = 240 px for each black band above and below the clear middle.
        int blackHeight = (allHeight - dm.widthPixels) / 2;//上下の黒部分の高さ

        //補助メニュー#display#
        LinearLayout disp = (LinearLayout)vgroup.findViewById(R.id.center_display);
        LinearLayout blackView = new LinearLayout(getApplicationContext());
        blackView.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams blackParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blackHeight);
        disp.addView(blackView, blackParam);
        View transparentView = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams transParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        disp.addView(transparentView, transParam);
        blackView = new LinearLayout(getApplicationContext());
        blackView.setBackgroundColor(Color.BLACK);
        blackParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blackHeight);
        disp.addView(blackView, blackParam);

        // Asks for whichever of camera and audio is missing. Until the result arrives, no camera
        // is opened here; onRequestPermissionsResult does it instead.
        hasPermission = showPermissionDialogCamera();//パーミッション状態をチェック camera+audio
        if(hasPermission){
        	//カメラ起動
        	this.initializeCamera();
        }

	}

    /**
     * Runs on a pool thread from startRecordTask after isRecording is already true, so
     * setSurfaceLayout takes its recording branch. Reopening the camera here gives the recorder a
     * fresh, just-opened camera.
     */
    public void initializeMediaRecorder() throws Exception {
        myRecorder = new MediaRecorder();

        this.initializeCamera();

        this.setSurfaceLayout();

        // The camera must be unlocked before the recorder can take it; stopRecordTask locks it
        // again before release.
        camera.unlock();
        myRecorder.setCamera(camera);

        // Step 2: Set sources
        myRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Step 3: Set a CamcorderProfile

        CamcorderProfile profile = null;
        boolean sSupportHQVideo = false;
        if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_HIGH)) {
            profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH);
            sSupportHQVideo = true;
        }else{
        	profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
        }
        // MediaRecorder requires the sources to be set before setProfile, which then supplies the
        // formats, encoders and bit rates. QUALITY_LOW is the fallback when the camera has no
        // QUALITY_HIGH profile.
        myRecorder.setProfile(profile);

        myRecorder.setOutputFile(new File(LogicUtil.getExternalApplicationTmpStoragePath(), "sample.mp4").getAbsolutePath());
        myRecorder.setVideoFrameRate(frameRate);

        if(sSupportHQVideo){
        	// With the high profile the frame size is overridden to 640x480, matching the preview
        	// size set in openCamera.
        	myRecorder.setVideoSize(640, 480);
        }

        // When this limit is reached, onInfo receives MAX_DURATION_REACHED and stops the
        // recording.
        myRecorder.setMaxDuration(MAX_RECORD_DURATION);
        myRecorder.setOnInfoListener(this);

        myRecorder.setOnErrorListener(this);
        // Needs a non-null holder. The rec button only starts recording once surfaceChanged has
        // stored one.
        myRecorder.setPreviewDisplay(surfaceHolder.getSurface());


		int rotation;
		int degrees = 0;
		int displayOrientation=0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		if (currentCameraId == frontCameraId) {
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
		}else {
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		}
		rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		switch(rotation) {
		  case Surface.ROTATION_0:
			degrees =  0;
			break;
		  case Surface.ROTATION_90:
			degrees =  90;
			break;
		  case Surface.ROTATION_180:
			degrees =  180;
			break;
		  case Surface.ROTATION_270:
			degrees =  270;
			break;
		 }
		// Same angle as the preview, plus 180 for the front camera. Sensor 270 at rotation 0 gives
		// a preview angle of 90 and a hint of 270; the back camera with sensor 90 gives a hint of
		// 90.
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			displayOrientation = (info.orientation + degrees) % 360;
			displayOrientation = (360 - displayOrientation) % 360;
			// The front camera hint gets 180 added on top of the preview angle, wrapped to stay
			// below 360.
			displayOrientation = (displayOrientation + 180) % 360;
		}else{
			displayOrientation = (info.orientation - degrees + 360) % 360;
		}
		myRecorder.setOrientationHint(displayOrientation);

        // All settings must come before prepare; start is called by startRecordTask after this
        // returns.
        myRecorder.prepare();
    }

    /**
     * Called by the recorder on its own thread; the progress update is posted to the UI thread.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        	handler.post(new Runnable(){
				@Override
				public void run() {
		            // Adds 20 to the last tick value before stopping.
		            pb.setProgress(recordTime + 20);
				}
        	});
        	// Goes through the chain guard, so a stop already in progress is not started twice.
        	this.stopRecorder();
        }
    }

    // ############### Stop & Release
    /** 強制リリース */
    private void releaseForce(){
    	//録画時は録画停止を実行
	    rec.setImageResource(R.mipmap.rec);
	    // Runs the stop task on the calling thread, so recorder and camera are released before
	    // onPause returns. It also clears chain.
	    this.stopRecordTask.run();
	    this.releaseCamera();

	    // Drops the surface view and holder. onResume's setSurfaceLayout builds a new one and
	    // surfaceChanged restarts the preview.
	    sfLayout.removeView(surfaceView);
	    surfaceView.getHolder().removeCallback(this);
	    this.surfaceView = null;
	    this.surfaceHolder = null;
    }

    /** 録画終了(Chainによる自動実行) */
    private void stopRecorder(){
    	// Shows the spinner and hides the switch button, then runs stopRecordTask on a pool
    	// thread.
    	if(chain == null){
        	handler.post(new Runnable(){
				@Override
				public void run() {
					progbar.setVisibility(View.VISIBLE);
					cameraSwitch.setVisibility(View.INVISIBLE);
				}
        	});

			chain = ThreadPoolManager.getInstance().allocateChain(this.stopRecordTask);
		    chain.start();
    	}
    }

    /** 録画停止とカメラ解放 */
    private Runnable stopRecordTask = new Runnable(){

		@Override
		public void run() {
			//時間更新処理停止
			timeHandler.removeCallbacks(updateRunnable);

			//録画停止処理
			if(myRecorder != null){
                // stop is called only when recording was started. An exception here, for example
                // when stop comes right after start with no data, is logged and cleanup goes on.
                if(isRecording){
                    try {
                        myRecorder.stop();
                    } catch (Exception e) {
                        LogUtil.out(e.toString());
                    }
                }

                try {
                    myRecorder.reset();
                    myRecorder.release();
                } catch (Exception e) {
                    LogUtil.out(e.toString());
                }
			}

			// Nulled in every case so a later start builds a new recorder.
			myRecorder = null;

            try {
                // Takes the camera back from the recorder before release.
                if(camera != null){camera.lock();}
                releaseCamera();
            } catch (Exception e) {
                LogUtil.out(e.toString());
            }

			// Set after the recorder is gone, so the next tick of updateRunnable sees false and
			// ends its loop.
			isRecording = false;
            handler.post(new Runnable(){
				@Override
				public void run() {

					// Upload is allowed only once recordTime reached RECORD_MIN_PROGRESS; with the
					// default 10 s that means 30 units, i.e. 6 ticks or 3 s.
					if(recordTime >= RECORD_MIN_PROGRESS){
						upload.setEnabled(true);
					}else{
						upload.setEnabled(false);
					}

					//フロントカメラがなければ復活の意味なし
					if(isFrontCamera){
						cameraSwitch.setVisibility(View.VISIBLE);
					}

					progbar.setVisibility(View.INVISIBLE);

		            rec.setImageResource(R.mipmap.rec);
				}
        	});
            // Cleared last, so another stopRecorder call can queue a new stop.
            chain = null;//チェイン削除
		}
    };

    /**
     * Runs on a pool thread. Any failure in setup or start is logged and falls back to the stop
     * path, which releases the recorder and camera and clears isRecording.
     */
    private Runnable startRecordTask = new Runnable(){

		@Override
		public void run() {
			try {

				initializeMediaRecorder();

				// The progress timer starts only after the recorder has started, so recordTime
				// counts actual recording.
				myRecorder.start();

				startProgress();

				handler.post(new Runnable(){
					@Override
					public void run() {
			            rec.setImageResource(R.mipmap.stop);
			            progbar.setVisibility(View.INVISIBLE);
					}
				});

			} catch (Exception e) {


				LogUtil.out("@TEST startRecordTask:" + e.toString());

				stopRecorder();
				isRecording = false;
			}
		}
    };

	/**
	 * プログレスバーと時間の更新処理. UPDATE_DELAY毎に実行.
	 */
	private void update(){
		// Runs on the main thread from updateRunnable and posts the bar update. With 5 units per
		// tick, ten ticks (5 s) reach 50.
		recordTime += UPDATE_PROGRESS;
		//プログレスの更新
		handler.post(new Runnable(){
			@Override
			public void run() {
				pb.setProgress(recordTime);
			}
		});
	}

	/**
	 * プログレスバーをスタートする.
	 */
	private void startProgress(){
		// Resets progress and queues the first tick UPDATE_DELAY ms later; updateRunnable
		// reschedules itself from there.
		recordTime = 0;
		//プログレスバーの初期化
		handler.post(new Runnable(){
			@Override
			public void run() {
				pb.setProgress(recordTime);
			}
		});

		//定期的にプログレス更新する。
		timeHandler.postDelayed(updateRunnable, UPDATE_DELAY) ;
	}


	/**
	 * View.OnClickListener#onClick()実装メソッド.<br>
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id for the four buttons this activity registered in setupLayout.
		int id = v.getId();

		switch(id){
			//キャンセル
			case R.id.cancel_btn:
				this.finish();
				break;

			//レコーディングボタン
			case R.id.rec_btn:
				//パーミッションチェック
				if(!showPermissionDialogRecord()) return ;

				// Nothing happens until surfaceChanged has stored a holder, because the recorder
				// needs its surface.
				if(surfaceHolder != null){
					// A tap when idle starts recording; a tap while recording stops it. Both are
					// ignored while a camera switch is in progress.
					if (!isRecording && !isSwitching) {
			    		isRecording = true;

			        	handler.post(new Runnable(){
							@Override
							public void run() {
								progbar.setVisibility(View.VISIBLE);
								cameraSwitch.setVisibility(View.INVISIBLE);

								upload.setEnabled(false);
							}
			        	});

						ThreadPoolManager.getInstance().allocateChain(startRecordTask).start();
					}else{
						if(!isSwitching){
							this.stopRecorder();
						}
					}
				}
				break;

			//アップロード
			case R.id.upload_btn:
				// The file is read only when no recording or switch is running. The controls stay
				// disabled until a network callback enables them again.
				if(!isRecording && !isSwitching){
					upload.setEnabled(false);
					cameraSwitch.setEnabled(false);
					rec.setEnabled(false);

					uploadVideo(new File(LogicUtil.getExternalApplicationTmpStoragePath(), "sample.mp4"));
				}
				break;

			//カメラ切替
			case R.id.camera_switching:
			    // Switching is blocked while recording. isSwitching is cleared on the UI thread
			    // when switchCamera finishes.
			    if (!isRecording && !isSwitching) {
			        isSwitching = true;
			        this.switchCamera();
			    }
			    break;

			default:
				break;
		}
	}


	/////////////////////////////////////////////////////////////////
	//////////////////////////Permission/////////////////////////////
	/////////////////////////////////////////////////////////////////

	private boolean showPermissionDialogCamera(){
		// Used from setupLayout. Returns true only when both permissions are held; otherwise it
		// shows one request for the missing ones, each mix with its own PROFILE request code.
		boolean permCamara = true;//取得済みtrue
		boolean permAudio = true;
		// Three exclusive cases: only audio missing, only camera missing, or both missing. Each
		// sets its flag to false and requests just what is missing.
		if(PermissionUtil.havePermission(this, Manifest.permission.CAMERA) && !PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)){
			permAudio = false;
			PermissionUtil.showPermissionDialog(this, getSupportFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_cameraaudio), new String[]{Manifest.permission.RECORD_AUDIO}, CommonType.REQUEST_PERMISSION_PROFILE_AUDIO);
		}else if(!PermissionUtil.havePermission(this, Manifest.permission.CAMERA) && PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)){
			permCamara = false;
			PermissionUtil.showPermissionDialog(this, getSupportFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_cameraaudio), new String[]{Manifest.permission.CAMERA}, CommonType.REQUEST_PERMISSION_PROFILE_CAMERA);
		}else if(!PermissionUtil.havePermission(this, Manifest.permission.CAMERA) && !PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)){
			permCamara = false;
			permAudio = false;
			PermissionUtil.showPermissionDialog(this, getSupportFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_cameraaudio), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, CommonType.REQUEST_PERMISSION_PROFILE_CAMERAAUDIO);
		}

		if(permCamara && permAudio){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Same check as showPermissionDialogCamera but with the RECBUTTON request codes, so a grant
	 * resumes the record action instead of camera setup.
	 */
	private boolean showPermissionDialogRecord(){
		boolean permCamara = true;//取得済みtrue
		boolean permAudio = true;
		if(PermissionUtil.havePermission(this, Manifest.permission.CAMERA) && !PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)){
			permAudio = false;
			PermissionUtil.showPermissionDialog(this, getSupportFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_cameraaudio), new String[]{Manifest.permission.RECORD_AUDIO}, CommonType.REQUEST_PERMISSION_RECORD_AUDIO_RECBUTTON);
		}else if(!PermissionUtil.havePermission(this, Manifest.permission.CAMERA) && PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)){
			permCamara = false;
			PermissionUtil.showPermissionDialog(this, getSupportFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_cameraaudio), new String[]{Manifest.permission.CAMERA}, CommonType.REQUEST_PERMISSION_CAMERA_RECBUTTON);
		}else if(!PermissionUtil.havePermission(this, Manifest.permission.CAMERA) && !PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)){
			permCamara = false;
			permAudio = false;
			PermissionUtil.showPermissionDialog(this, getSupportFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_cameraaudio), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, CommonType.REQUEST_PERMISSION_CAMERAAUDIO_RECBUTTON);
		}

		if(permCamara && permAudio){
			return true;
		}else{
			return false;
		}
	}

    /**
     * The RECBUTTON codes repeat the record toggle on a grant; the PROFILE codes open the camera
     * and layout and set hasPermission. Single-permission codes expect one result and the combined
     * codes expect two.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){
        case CommonType.REQUEST_PERMISSION_RECORD_AUDIO_RECBUTTON:
        	if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
        		if(surfaceHolder != null){
					if (!isRecording && !isSwitching) {
			    		isRecording = true;

			        	handler.post(new Runnable(){
							@Override
							public void run() {
								progbar.setVisibility(View.VISIBLE);
								cameraSwitch.setVisibility(View.INVISIBLE);

								upload.setEnabled(false);
							}
			        	});

						ThreadPoolManager.getInstance().allocateChain(startRecordTask).start();
					}else{
						if(!isSwitching){
							this.stopRecorder();
						}
					}
				}
        	}else{
        		// When no rationale is to be shown after a denial, which is the case once the user
        		// chose not to be asked again, a dialog offers the app settings; otherwise a toast
        		// asks again.
        		if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO)) {
   				 	//設定画面でパーミッションを設定してもらうダイアログを表示する
	   				 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
	   				 Bundle bundle = new Bundle();
   				 	bundle.putString("title", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_title));
   				 	bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_audio_error_msg));
   				 	bundle.putInt("positive", R.string.settings);
	   				 dialog.setArguments(bundle);
	   				 dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == R.string.ok) {
									//設定画面を開いてパーミッションを設定してもらう
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					                i.setData(Uri.fromParts("package", getPackageName(), null));
					                startActivity(i);

					                MyApplication.terminate(); //アプリ終了
								}
							}
	   				 });
	   				 dialog.show(getSupportFragmentManager(), null);
   				 }else {
   					 Toast.makeText(this, MyApplication.getResourceString(R.string.permission_use_cameraaudio), Toast.LENGTH_SHORT).show();
   				 }
        	}
        	break;

        case CommonType.REQUEST_PERMISSION_CAMERA_RECBUTTON:
        	if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
        		if(surfaceHolder != null){
					if (!isRecording && !isSwitching) {
			    		isRecording = true;

			        	handler.post(new Runnable(){
							@Override
							public void run() {
								progbar.setVisibility(View.VISIBLE);
								cameraSwitch.setVisibility(View.INVISIBLE);

								upload.setEnabled(false);
							}
			        	});

						ThreadPoolManager.getInstance().allocateChain(startRecordTask).start();
					}else{
						if(!isSwitching){
							this.stopRecorder();
						}
					}
				}
        	}else{
        		if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
   				 	//設定画面でパーミッションを設定してもらうダイアログを表示する
	   				 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
	   				 Bundle bundle = new Bundle();
   				 	bundle.putString("title", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_title));
   				 	bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_audio_error_msg));
   				 	bundle.putInt("positive", R.string.settings);
	   				 dialog.setArguments(bundle);
	   				 dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == R.string.ok) {
									//設定画面を開いてパーミッションを設定してもらう
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					                i.setData(Uri.fromParts("package", getPackageName(), null));
					                startActivity(i);

					                MyApplication.terminate(); //アプリ終了
								}
							}
	   				 });
	   				 dialog.show(getSupportFragmentManager(), null);
   				 }else {
   					 Toast.makeText(this, MyApplication.getResourceString(R.string.permission_use_cameraaudio), Toast.LENGTH_SHORT).show();
   				 }
        	}
        	break;

        case CommonType.REQUEST_PERMISSION_CAMERAAUDIO_RECBUTTON:
        	// Both results must be granted; a partial grant falls to the denial branch.
        	if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
        		if(surfaceHolder != null){
					if (!isRecording && !isSwitching) {
			    		isRecording = true;

			        	handler.post(new Runnable(){
							@Override
							public void run() {
								progbar.setVisibility(View.VISIBLE);
								cameraSwitch.setVisibility(View.INVISIBLE);

								upload.setEnabled(false);
							}
			        	});

						ThreadPoolManager.getInstance().allocateChain(startRecordTask).start();
					}else{
						if(!isSwitching){
							this.stopRecorder();
						}
					}
				}
        	}else{
        		// The settings dialog is shown only when neither permission may be asked again.
        		if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO)) {
   				 	//設定画面でパーミッションを設定してもらうダイアログを表示する
	   				 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
	   				 Bundle bundle = new Bundle();
   				 	bundle.putString("title", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_title));
   				 	bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_msg));
   				 	bundle.putInt("positive", R.string.settings);
	   				 dialog.setArguments(bundle);
	   				 dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == R.string.ok) {
									//設定画面を開いてパーミッションを設定してもらう
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					                i.setData(Uri.fromParts("package", getPackageName(), null));
					                startActivity(i);

					                MyApplication.terminate(); //アプリ終了
								}
							}
	   				 });
	   				 dialog.show(getSupportFragmentManager(), null);
   				 }else {
   					 Toast.makeText(this, MyApplication.getResourceString(R.string.permission_use_audio_error_msg), Toast.LENGTH_SHORT).show();
   				 }
        	}
        	break;

        case CommonType.REQUEST_PERMISSION_PROFILE_CAMERAAUDIO:
			// Same setup as onCreate would have done: open the camera, size the surface, then
			// restore the controls and restart the preview on the UI thread.
			if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
				this.initializeCamera();
       			this.setSurfaceLayout();
   	        	handler.post(new Runnable(){
					@Override
					public void run() {
						progbar.setVisibility(View.INVISIBLE);
						if(recordTime >= RECORD_MIN_PROGRESS){
							upload.setEnabled(true);
						}else{
							upload.setEnabled(false);
						}

						cameraSwitch.setVisibility(View.VISIBLE);

				        previewStart();
				        isSwitching = false;
					}
			    });

				// Lets onResume rebuild the surface after later pauses.
				hasPermission = true;

			}else{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO)) {
						//設定画面でパーミッションを設定してもらうダイアログを表示する
					 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
					 Bundle bundle = new Bundle();
					bundle.putString("title", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_title));
					bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_msg));
					bundle.putInt("positive", R.string.settings);
					 dialog.setArguments(bundle);
					 dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == R.string.ok) {
									//設定画面を開いてパーミッションを設定してもらう
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.setData(Uri.fromParts("package", getPackageName(), null));
									startActivity(i);

									MyApplication.terminate(); //アプリ終了
								}
							}
					 });
					 dialog.show(getSupportFragmentManager(), null);
				 }else {
					 Toast.makeText(this, MyApplication.getResourceString(R.string.permission_use_audio_error_msg), Toast.LENGTH_SHORT).show();
				 }
			}
			break;
        case CommonType.REQUEST_PERMISSION_PROFILE_AUDIO:
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				this.initializeCamera();
       			this.setSurfaceLayout();
   	        	handler.post(new Runnable(){
					@Override
					public void run() {
						progbar.setVisibility(View.INVISIBLE);
						if(recordTime >= RECORD_MIN_PROGRESS){
							upload.setEnabled(true);
						}else{
							upload.setEnabled(false);
						}

						cameraSwitch.setVisibility(View.VISIBLE);

				        previewStart();
				        isSwitching = false;
					}
			    });

				hasPermission = true;

			}else{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO)) {
						//設定画面でパーミッションを設定してもらうダイアログを表示する
					 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
					 Bundle bundle = new Bundle();
					bundle.putString("title", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_title));
					bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_audio_error_msg));
					bundle.putInt("positive", R.string.settings);
					 dialog.setArguments(bundle);
					 dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == R.string.ok) {
									//設定画面を開いてパーミッションを設定してもらう
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.setData(Uri.fromParts("package", getPackageName(), null));
									startActivity(i);

									MyApplication.terminate(); //アプリ終了
								}
							}
					 });
					 dialog.show(getSupportFragmentManager(), null);
				 }else {
					 Toast.makeText(this, MyApplication.getResourceString(R.string.permission_use_audio_error_msg), Toast.LENGTH_SHORT).show();
				 }
			}
			break;
        case CommonType.REQUEST_PERMISSION_PROFILE_CAMERA:
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				this.initializeCamera();
       			this.setSurfaceLayout();
   	        	handler.post(new Runnable(){
					@Override
					public void run() {
						progbar.setVisibility(View.INVISIBLE);

						if(recordTime >= RECORD_MIN_PROGRESS){
							upload.setEnabled(true);
						}else{
							upload.setEnabled(false);
						}

						cameraSwitch.setVisibility(View.VISIBLE);

				        previewStart();
				        isSwitching = false;
					}
			    });

				hasPermission = true;

			}else{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
						//設定画面でパーミッションを設定してもらうダイアログを表示する
					 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
					 Bundle bundle = new Bundle();
					bundle.putString("title", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_title));
					bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_msg));
					bundle.putInt("positive", R.string.settings);
					 dialog.setArguments(bundle);
					 dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == R.string.ok) {
									//設定画面を開いてパーミッションを設定してもらう
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.setData(Uri.fromParts("package", getPackageName(), null));
									startActivity(i);

									MyApplication.terminate(); //アプリ終了
								}
							}
					 });
					 dialog.show(getSupportFragmentManager(), null);
				 }else {
					 Toast.makeText(this, MyApplication.getResourceString(R.string.permission_use_cameraaudio_error_msg), Toast.LENGTH_SHORT).show();
				 }
			}
			break;
        }
    }



	//byte assembly.
	protected void uploadVideo(File path){
		//upload video
		// Post operation
		HttpContent content = new HttpContent();
		// Reads the whole file into memory in 1 KB chunks, places the bytes in a single-data
		// request with the user's id and the upload listener, shows a blocking progress dialog and
		// sends it.
		InputStream  is = null;
		try{
			is = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] w_buf = new byte[1024];
			int len; // 読み込んだバイナリサイズ
			// read returns -1 at end of file, which ends the loop; 0-byte reads just loop again.
			while((len = is.read(w_buf)) >= 0) {
				bos.write(w_buf, 0, len);
			}

			is.close();

			//assembly byte.
			content.setBytes(bos.toByteArray());

			//paramset
			param = ConnectClient.getDefaultRequestParam();
			// Builds on the client's default request and attaches the video bytes, user id and the
			// listener that closes the dialog when sending ends.
			param.single_data = content;
			param.external_iconitId = User.getInstance().getIconitId();
			param.uploadListener = listener;

			this.showProgressDialog(R.string.connect_msg, false);
			getConnectController().connect(ConnectType.API4_UPLOAD, null, param);

		}catch(Exception e){
			LogUtil.out(e.toString());
		}

	}


    //http通信用Observer(invoke in connect controller)
	@Override
	public void onConnectDeadFragment(ConnectClient client) {
		// Acts only when an upload dialog is open: closes it, reports failure and re-enables the
		// three controls the upload disabled.
		if(this.isShowingProgressDialog()) {
			handler.post(new Runnable(){

				@Override
				public void run() {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.failed_upload, Toast.LENGTH_SHORT).show();

					upload.setEnabled(true);
					cameraSwitch.setEnabled(true);
					rec.setEnabled(true);
				}
			});
		}
	}

	@Override
	public void onPostExecuteImpl(final ConnectClient client, Throwable error) throws Exception {

		// Reply body, trimmed. A body equal to "ERROR" counts as failure.
		final String fileId = client.getResponse().trim();

		LogUtil.s( "onPostExecuteImpl] "+error );

		// On success the result carries fileUpload true and the server's file id; the activity
		// finishes 200 ms later with RESULT_OK.
		if((error == null) && ((fileId != null) && (fileId.equals("ERROR") == false))){
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					//正常にファイルアップロードが完了した場合はVideoRecordActivityを終了.
					Intent intent = new Intent();
					intent.putExtra("fileUpload", true);
					intent.putExtra("fileId", fileId);
					VideoRecordActivity.this.setResult(RESULT_OK, intent);
					VideoRecordActivity.this.finish();
				}
			}, 200);
		}else{
			handler.post(new Runnable(){
						@Override
						public void run() {
							closeProgressDialog();
							Toast.makeText(getApplicationContext(), R.string.failed_upload, Toast.LENGTH_SHORT).show();

							rec.setEnabled(true);
							cameraSwitch.setEnabled(true);
							upload.setEnabled(true);
						}
					});
		}
	}

	/**
	 * Called by the recorder on its own thread; the stop, message and finish are posted to the UI
	 * thread.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				stopRecorder();
				isRecording = false;
				Toast.makeText(VideoRecordActivity.this, R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	//Connect Listener
	protected ConnectListener listener = new ConnectUploadListener() {

		// Total size reported when the upload starts; onUpload leaves it unused.
		long max = 0;//全体サイズ

		@Override
		public void onUploadStart(long all) {
			max = all;
		}

		@Override
		public void onUpload(final long sendSize, final long Amount) {
		}

		// Closes the progress dialog once sending is done, before the reply is handled in
		// onPostExecuteImpl.
		@Override
		public void onUploadEnd() {
			VideoRecordActivity.this.closeProgressDialog();
		}
	};

}
