/*
 * Scans EAN-128 style barcodes, either from live camera preview frames or from one image picked in
 * the system gallery, and turns the decoded bytes into an icon that opens a result screen.
 * onViewCreated wires the views, a CameraHandler with the inner CameraListener, and the inherited
 * handler, and asks for camera permission if it is missing. onResume binds the camera, and each
 * preview frame then goes through CameraUtil.decode, parseDecodeResult and postParseResult.
 * postParseResult either shows a throttled toast through notifyException or sets mDecAnalysisFlg,
 * gives feedback, starts the result activity and finishes the host. Zoom is kept as seek bar
 * progress from 0 to ZOOM_MAX, and the buttons, the bar and pinch gestures all change it through
 * setZoom.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DialogLikeActivity;
import jp.teldera.app_barcodereader.activity.Ean128DecodeResultActivity;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.handler.CameraHandler;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.HyperThread;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.CameraUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import jp.teldera.app_barcodereader.util.SoundUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * Acts as its own click listener for the gallery, trouble and zoom buttons. The other listeners
 * are inner classes that share this fragment's fields.
 */
public class Ean128CameraFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Upper end of the seek bar range. setZoom divides progress by it to get CameraX linear zoom,
     * so progress 50 becomes 0.5.
     */
    private static final int ZOOM_MAX = 100;
    /**
     * Progress change per zoom button tap, so one tap from 40 gives 42 (up) or 38 (down).
     */
    private static final int ZOOM_WEIGHT = 2;

    private ViewGroup baseLayout = null;
    private ToggleButton flashButton = null;  // フラッシュボタン
    private SeekBar zoomSeek = null;
    private ImageButton zoomDownButton = null;
    private ImageButton zoomUpButton = null;

    /**
     * Set for 2 seconds after notifyException shows a toast. It stops a stream of failing preview
     * frames from queuing one toast per frame.
     */
    private boolean mToastShowing = false;      // Toast表示中フラグ
    /**
     * Set by postParseResult once a scan is accepted, so onPreviewFrame skips further frames and
     * only one result screen opens. onResume clears it again.
     */
    private boolean mDecAnalysisFlg = false;    // 解析フラグ

    /**
     * Finger distance in pixels from the last pinch event. 0 means no pinch baseline, so a move is
     * ignored until ACTION_POINTER_DOWN sets a real value.
     */
    private double pinchDistance = 0.0;

    private PreviewView cameraPreview = null; // カメラプレビュー
    private CameraHandler cameraHandler = null; // カメラ処理用

    // カメラパーミッションリクエストコールバック
    private final ActivityResultLauncher<String> mCameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new CameraPermissionCallback()
    );

    // システムギャラリーコールバック
    private final ActivityResultLauncher<Intent> mSystemGalleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new SystemGalleryCallback()
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtil.s("Ean128CameraFragment::onCreateView");

        // Inflated without attaching to the container. The fragment returns the view, and keeps it
        // for the lookups in onViewCreated and for cleanup in onDestroyView.
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_ean128camera, container, false);
        return baseLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtil.s("Ean128CameraFragment::onViewCreated");

        // All setup shares one try block. If a step throws, later fields stay null and the error
        // is only printed, which is why later code checks cameraHandler, zoomSeek and handler for
        // null.
        try {
            FragmentActivity lActivity = getActivity();
            if (lActivity instanceof BaseFragmentActivity) {
                // アクションバーの設定を行う
                ((BaseFragmentActivity) lActivity).setActionBarMenuVisible(View.GONE);
                ((BaseFragmentActivity) lActivity).setActionBarFunctionButtonVisible(View.GONE);
                ((BaseFragmentActivity) lActivity).setActionBarRemoveAllTrashButtonVisible(View.GONE);
                ((BaseFragmentActivity) lActivity).setActionbarHelpButtonVisible(View.GONE);
                // 戻るキー等で元に戻るイベントを取得するためナビゲーションフラグメントをセットする
                ((BaseFragmentActivity) lActivity).setCurrentFragmentIfNecessary(this);
            }

            // カメラプレビュー設定
            cameraPreview = baseLayout.findViewById(R.id.preview);
            // Handles tap-to-focus with one finger and pinch zoom with two.
            cameraPreview.setOnTouchListener(new PreviewViewTouchListener());

            // カメラ処理用
            cameraHandler = new CameraHandler(new CameraListener());

            // フラッシュボタン
            flashButton = baseLayout.findViewById(R.id.flashButton);
            // Toggling forwards the checked state to cameraHandler.setFlash. onPause unchecks the
            // button to switch the flash off.
            flashButton.setOnCheckedChangeListener(new FlashButtonChangeListener());
            // Stays hidden until onBindSuccess finds that the bound camera has a flash unit.
            flashButton.setVisibility(View.GONE);

            // ズームバー
            zoomSeek = baseLayout.findViewById(R.id.zoomSeek);
            // Fixes the bar range at 0..ZOOM_MAX, so any progress maps to a linear zoom between
            // 0.0 and 1.0.
            zoomSeek.setMax(ZOOM_MAX);
            zoomSeek.setOnSeekBarChangeListener(new ZoombarChangeListener());
            // The bar and both zoom buttons stay hidden until onBindSuccess reads a zoom state.
            zoomSeek.setVisibility(View.GONE);

            zoomDownButton = baseLayout.findViewById(R.id.zoomDownButton);
            zoomDownButton.setOnClickListener(this);
            zoomDownButton.setVisibility(View.GONE);

            zoomUpButton = baseLayout.findViewById(R.id.zoomUpButton);
            zoomUpButton.setOnClickListener(this);
            zoomUpButton.setVisibility(View.GONE);


            // システムギャラリーボタン
            ImageButton galleryButton = baseLayout.findViewById(R.id.galleryButton);
            // Opens the system image picker. The result is handled by SystemGalleryCallback.
            galleryButton.setOnClickListener(this);

            // 困ったボタン
            ViewGroup troubleButtonArea = baseLayout.findViewById(R.id.troubleButtonArea);
            // Shows the help dialog built in onClick.
            troubleButtonArea.setOnClickListener(this);

            // カメラパーミッションが付与されているかチェックする
            if (!checkCameraPermission()) {
                // カメラパーミッションが無ければパーミッションリクエストを行う
                requestCameraPermission();
            }

            // Created on the main thread during view creation. Work posted to it from the camera
            // and permission callbacks therefore runs on the main thread and can touch views.
            handler = new Handler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication lApp = MyApplication.getMyApplication();
        // Nothing is bound or shown while the application reports that its process is exiting.
        if (lApp.isProcessExit()) {
            // プロセス終了中なのでなにもしない
            LogUtil.s("process is end");
            return;
        }

        FragmentActivity lActivity = getActivity();
        if (lActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) lActivity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) lActivity).setActionBarCaption(MyApplication.getResourceString(R.string.ean128_reading));
        }
        LogUtil.s("Ean128CameraFragment#onResume");

        try {
            // カメラパーミッションが付与されているかチェックする
            if (checkCameraPermission() && handler != null) {
                // Binding is posted rather than run directly, so it happens after the current
                // main-thread work. It only happens if permission is already granted. A grant that
                // arrives later takes effect on the next onResume.
                handler.post(() -> {
                    // カメラの開始処理
                    if (cameraHandler != null) {
                        // On the first resume the camera is bound with the preview view and the
                        // value 1440. On later resumes, such as a return from the gallery, it is
                        // still bound, so only the bar is synced, for example linear zoom 0.25
                        // gives progress 25.
                        if(!cameraHandler.isBind()) {
                            // カメラ未開始時はカメラを開始する
                            cameraHandler.bindCamera(getActivity(), cameraPreview, 1440);
                        }
                        else {
                            // カメラ開始済みの場合は初期化のみ行う
                            zoomSeek.setProgress((int) (cameraHandler.getLinearZoom() * ZOOM_MAX));
                        }
                        // Re-enables frame analysis. This runs only inside the post and only when
                        // cameraHandler exists.
                        mDecAnalysisFlg = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.s("Ean128CameraFragment#onPause");
        try {
            // Unchecking fires FlashButtonChangeListener, which calls setFlash(false), so the
            // light does not stay on while paused.
            flashButton.setChecked(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // ビューのクリーンアップ
        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.galleryButton:
                // Counts a use of the gallery button before the picker opens.
                LogManager.getInstance().addLogByViewCounts("Camera_Gallery", "");

                // システムギャラリー表示
                showSystemGallery();
                break;
            case R.id.troubleButtonArea: {
                try {
                    // 困ったボタンダイアログ表示
                    ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("title", MyApplication.getResourceString(R.string.trouble_hint_title));
                    args.putString("message", MyApplication.getResourceString(R.string.trouble_hint_text_ean));
                    // Button labels are passed as string resource ids. The listener below receives
                    // one of these ids as sel.
                    args.putInt("positive", R.string.trouble_hint_btn);
                    args.putInt("negative", R.string.ok);
                    args.putBoolean("cancel", false);
                    dialog.setArguments(args);
                    dialog.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int sel) {
                            // The listener branches on sel equal to R.string.ok, the id given
                            // above as "negative". Only that choice opens DialogLikeActivity, and
                            // the other choice just closes the dialog.
                            if (sel == R.string.ok) {
                                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                                ActivityInformation callActivity = new ActivityInformation(DialogLikeActivity.class);
                                intent.setCallActivity(callActivity);
                                intent.putExtra("FromType", 2);
                                intent.startActivity();
                            }
                        }
                    });
                    dialog.show(getParentFragmentManager(), "CameraPermissionDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.zoomDownButton: {
                // The step may leave the range, for example 1 - 2 = -1. setZoom clamps that to 0,
                // and isSeekSet true moves the bar to match.
                int zoom = zoomSeek.getProgress() - ZOOM_WEIGHT;
                setZoom(zoom, true);
                break;
            }
            case R.id.zoomUpButton: {
                int zoom = zoomSeek.getProgress() + ZOOM_WEIGHT;
                setZoom(zoom, true);
                break;
            }
            default:
                // 何もしない
                break;
        }
    }

    // カメラパーミッションチェック
    // return : true許可されている / false許可されていない
    private boolean checkCameraPermission() {

        boolean rslt = false;

        // Asks PermissionUtil about Manifest.permission.CAMERA for the host activity. The result
        // is returned unchanged.
        rslt = PermissionUtil.havePermission(getActivity(), Manifest.permission.CAMERA);

        return rslt;
    }

    // カメラ使用許可を求める
    private void requestCameraPermission() {
        // An explanation dialog comes before the system prompt. OK launches
        // mCameraPermissionLauncher, and any other choice finishes the host, so the scanner never
        // stays open without a request in progress.
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", MyApplication.getResourceString(R.string.permission_use_camera));
        args.putBoolean("cancel", false);
        dialog.setArguments(args);
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int sel) {
                if (sel == R.string.ok) {
                    try {
                        mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Activity lActivity = getActivity();
                    if (lActivity != null) {
                        lActivity.finish();
                    }
                }
            }
        });
        dialog.show(getParentFragmentManager(), "CameraPermissionDialog");
    }

    // カメラパーミッションリクエストコールバック
    private class CameraPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean bool) {
            // Both false and a null result count as a denial.
            if (bool != Boolean.TRUE) {
                // パーミッションが付与されていない
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", MyApplication.getResourceString(R.string.permission_use_camera_error_msg));
                    args.putBoolean("cancel", false);
                    dialog.setArguments(args);
                    dialog.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int sel) {
                            if (sel == R.string.ok) {
                                // アプリ情報画面
                                try {
                                    // On failure to open settings the error is printed and the
                                    // dialog is simply gone.
                                    PermissionUtil.openSystemAppInfo(getActivity(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Activity lActivity = getActivity();
                                if (lActivity != null) {
                                    lActivity.finish();
                                }
                            }
                        }
                    });
                    dialog.show(getParentFragmentManager(), "CameraPermissionDialogError");
                } else {
                    Toast.makeText(getActivity(), MyApplication.getResourceString(R.string.permission_use_camera), Toast.LENGTH_SHORT).show();
                    if (handler != null) {
                        // 画面終了
                        handler.postDelayed(()-> {
                            Activity lActivity = getActivity();
                            if (lActivity != null) {
                                lActivity.finish();
                            }
                        }, 2 * 1000);
                    }
                }
            }
        }
    }

    // 呼び出し側からDecodeResultを渡して解析
    protected ParseResult parseDecodeResult(DecodeResult decodeResult) {
        // Returns null when decodeResult is null, when its symbol type is 0, when rawBytes is null
        // or empty, or when parsing throws. Otherwise it returns IconitParser's result tagged with
        // the decoded symbol type.
        ParseResult result = null;

        if (decodeResult == null) return result;

        int decodedSymbolType = decodeResult.getDecodedSymbolType();
        LogUtil.s("Ean128CameraFragment#parseDecodeResult: decodedSymbolType=" + decodedSymbolType);
        if (decodedSymbolType == 0 || decodeResult.rawBytes == null || decodeResult.rawBytes.length <= 0) return result;
        try {
            // Converts the bytes with the platform default charset, and only for logging. The
            // parser receives the raw bytes.
            LogUtil.s("Ean128CameraFragment#parseDecodeResult: DecodeResult.rawBytes=" + new String(decodeResult.rawBytes));
            result = IconitParser.parse(decodeResult.rawBytes);
            // If parse returned null, this call would throw, and the catch below turns that into a
            // null result.
            result.setSymbolType(decodedSymbolType);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    // 解析
    private void postParseResult(String displayType, ParseResult parseResult) {
        // A null result from a camera frame is dropped silently so the next frame can try again. A
        // gallery image is decoded only once, so it gets an error toast.
        if (parseResult == null) {
            if ("Gallery".equals(displayType)) {
                // リピートしないでトースト表示
                notifyException(R.string.camera_parse_error);
            }
            return;
        }

        // ICONITデータの解析
        if (parseResult.isParseError() || parseResult.getDataType() == 5) {
            // 対応していないデータ
            // リピートしないでトースト表示
            notifyException(R.string.data_not_support);
            return;
        }

        // 解析結果のアイテムが0件以下か
        if (parseResult.getItems().length <= 0) {
            // データがない
            notifyException(R.string.camera_parse_error);
            return;
        }

        // 読み取ったアイコン情報
        BaseIconV4 recognizeIcon = IconUtil.createPlainIconFromBarcode(parseResult);

        // Only data type 1 is checked for expiry of its op time and for being the user's own id.
        // If the expiry check throws, the data is treated as expired.
        if (parseResult.getDataType() == 1) {
            // 有効期限切れ
            boolean isTermEnd = false;
            try {
                isTermEnd = TimeUtil.isExpired(recognizeIcon.getOpTime());
            } catch (Exception e) {
                e.printStackTrace();
                isTermEnd = true;
            }

            if(isTermEnd) {
                // 有効期限切れ
                LogUtil.s("有効期限切れです。 time "+ recognizeIcon.getOpTime());
                // リピートしないでトースト表示
                notifyException(R.string.term_hint);
                return;
            }
            else {
                // アイコン交換（自分のアイコンは読み取れない）
                if (User.getInstance().getIconitId().equals(recognizeIcon.getIconitId())) {
                    // リピートしないでトースト表示
                    notifyException(R.string.exchange_hint);
                    return;
                }
            }
        }

        // 解析フラグを立てる
        mDecAnalysisFlg = true;

        if(handler == null) return;

        // The flag above is set before this post, so frames that arrive while the post waits are
        // already skipped. Feedback and navigation run here on the main thread.
        handler.post(()-> {
            try {
                // バイブレーション
                if (SettingsV4.getInstance().isVibration()) {
                    Activity lActivity = getActivity();
                    if (lActivity != null) {
                        Vibrator vibrator = (Vibrator) lActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        // 300 ms one-shot vibration at the default amplitude, only when the
                        // vibration setting is on and the fragment still has an activity.
                        vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (SettingsV4.getInstance().isSoundPlay()) {
                    // The sound is played from a runnable posted to HyperThread, which calls quit
                    // after playback, and only when the sound setting is on.
                    HyperThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            SoundUtil.playMusicfromAssets("notify.wav");
                            HyperThread.getInstance().quit();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // カメラ読み取り成功ログ(ScanSucc)
                LogManager.getInstance().addLogByViewCounts("EAN128_ScanSucc", "", false);

                // 読取結果へ
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                // Camera frames and gallery images both reach this point, and both pass "Camera".
                // The "Gallery" value passed into this method only changes the null-result toast
                // above.
                intent.putExtra("displayType", "Camera");
                // The recognized icon is built once by IconUtil.createPlainIconFromBarcode and
                // handed to Ean128DecodeResultActivity as the "icon" extra.
                intent.putExtra("icon", recognizeIcon);
                ActivityInformation callActivity = new ActivityInformation(Ean128DecodeResultActivity.class);
                intent.setCallActivity(callActivity);
                intent.startActivity();
                // 終了
                Activity lActivity = getActivity();
                if (lActivity != null) {
                    // Finishing the host after starting the result screen removes the scanner, so
                    // leaving the result screen does not return to a camera that is still running.
                    lActivity.finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // システムギャラリーコールバック
    private class SystemGalleryCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Anything other than RESULT_OK, such as the user backing out of the picker, ends here
            // with no message.
            boolean isValid = false;
            if (result != null) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    isValid = true;
                }
            }

            if (isValid == false) {
                return;
            }

            Intent data = result.getData();
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            // ビットマップ読み込み
            Bitmap bitmap = null;
            try {
                // ビットマップオプション読み込み
                BitmapFactory.Options bmpOpt = ImageUtil.readBitmapOptions(uri);
                // Only the image bounds are read first, so the full bitmap is not loaded before
                // its scale is known.
                int width = bmpOpt.outWidth;
                int height = bmpOpt.outHeight;
                // Zero or unreadable bounds leave bitmap null, which leads to the failed-image
                // toast below.
                if (width > 0 && height > 0) {
                    // The smaller ratio belongs to the longer side. For a 3840x2160 image,
                    // 960/3840 = 0.25 and 960/2160 ≈ 0.44, so reqSize = 4. For 1500x1000 the ratio
                    // is 0.64, giving 1/0.64 = 1.56, truncated to 1. Images with both sides at or
                    // under 960 take the else branch and load unreduced.
                    final float SCALE = 960.0f;
                    float rateX = SCALE / width;
                    float rateY = SCALE / height;
                    float minRate = Math.min(rateX, rateY);
                    if (minRate > 0.0f && minRate < 1.0f) {
                        int reqSize = (int) (1.0f / minRate);
                        bitmap = ImageUtil.readBitmap(uri, reqSize);
                    } else {
                        bitmap = ImageUtil.readBitmap(uri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                Toast.makeText(getActivity(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
                return;
            }

            // 画像を解析
            try {
                // Uses the same decode call and the same parse steps as camera frames. The bitmap
                // is recycled in finally because nothing uses it after decoding.
                DecodeResult decodeResult = CameraUtil.decode(1002, bitmap);
                ParseResult parseResult = parseDecodeResult(decodeResult);
                postParseResult("Gallery", parseResult);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
    }

    // カメラ結果リスナー
    private class CameraListener implements CameraHandler.CameraListener {
        /**
         * May run off the main thread, so all view changes are posted to handler.
         */
        @Override
        public void onBindSuccess(CameraInfo cameraInfo) {
            if(handler != null) {
                // UIスレッドで行う
                handler.post(()-> {
                    // ズーム設定
                    try {
                        // The zoom state can have no value yet. The zoom controls then stay
                        // hidden.
                        LiveData<ZoomState> zoomState = cameraInfo.getZoomState();
                        ZoomState zoom = zoomState.getValue();
                        if (zoom != null) {
                            // Converts CameraX linear zoom from 0.0–1.0 into bar progress, for
                            // example 0.3 gives 30.
                            zoomSeek.setProgress((int) (zoom.getLinearZoom() * ZOOM_MAX));
                            zoomSeek.setVisibility(View.VISIBLE);
                            zoomDownButton.setVisibility(View.VISIBLE);
                            zoomUpButton.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // フラッシュ設定
                    try {
                        // The flash toggle appears only for cameras that report a flash unit.
                        boolean isFlash = cameraInfo.hasFlashUnit();
                        if (isFlash) {
                            flashButton.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onBindError() {
            if(handler != null) {
                // UIスレッドで行う
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
                            handler.postDelayed(()-> {
                                Activity lActivity = getActivity();
                                if (lActivity != null) {
                                    lActivity.finish();
                                }
                            },2000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onPreviewFrame(final Bitmap bitmap, final int rotationDegrees) {
            // A null frame is ignored and there is nothing to recycle.
            if (bitmap == null) return;

            LogUtil.s("CameraListener#onPreviewFrame: width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ", degree=" + rotationDegrees);

            try {
                // 解析処理中の場合は何もしない
                if(mDecAnalysisFlg) {
                    LogUtil.s("CameraListener#onPreviewFrame: skip");
                    return;
                }

                DecodeResult decodeResult = CameraUtil.decode(1002, bitmap);
                ParseResult parseResult = parseDecodeResult(decodeResult);
                postParseResult("Camera", parseResult);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Every non-null frame passed to this listener is recycled here, whether it was
                // decoded, skipped or failed.
                bitmap.recycle();
            }
        }

        @Override
        public void onFocus(String focusMode, boolean isSuccess) {
            // Focus results are only logged and do not change state.
            LogUtil.s("CameraListener#onFocus: tag=" + focusMode + ", result=" + isSuccess);
        }
    }

    // フラッシュボタンチェンジリスナー
    private class FlashButtonChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if(cameraHandler != null) {
                    // On an exception the toggle stays in its new state, and only an error toast
                    // reports the failure.
                    cameraHandler.setFlash(isChecked);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.camera_flash_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ズームバーチェンジリスナー
    private class ZoombarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are applied. setProgress calls from setZoom, onResume and
            // onBindSuccess also fire this listener with fromUser false, and this check keeps them
            // from looping back into setZoom.
            if (fromUser) {
                try {
                    // isSeekSet is false because the bar already shows this value.
                    setZoom(seekBar.getProgress(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // ズーム設定
    private void setZoom(int value, boolean isSeekSet) {

        // 0 ~ ZOOM_MAXに丸める
        if(value > ZOOM_MAX) value = ZOOM_MAX;
        if(value < 0) value = 0;

        // value is now within 0..ZOOM_MAX, for example 57 gives linear zoom 0.57.
        try {
            if(cameraHandler != null) {
                // 0.0 ~ 1.0
                cameraHandler.setLinearZoom((float)value / (float)ZOOM_MAX);
            }

            // Buttons and pinch pass true so the bar follows. The bar's own listener passes false.
            if(isSeekSet) {
                if(zoomSeek != null) {
                    zoomSeek.setProgress(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // タッチリスナー
    private class PreviewViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // With a null event the touch is not consumed.
            if(event == null) return false;

            try {
                // One finger means a tap for focus. Two or more fingers means pinch zoom.
                if(event.getPointerCount() <= 1) {
                    // タッチ位置を取得する
                    float x = event.getX();
                    float y = event.getY();

                    // タッチダウンの時実行される
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // カメラオートフォーカス開始
                        if (cameraHandler != null) {

                            // タッチフォーカスを実行する
                            cameraHandler.startAutoFocus(cameraPreview, x, y, null);

                            // Consuming ACTION_DOWN makes Android deliver the rest of this gesture
                            // here, including a second finger for a pinch. If cameraHandler is
                            // null the down is not consumed and those later events are not
                            // delivered.
                            return true;
                        }
                    }
                }
                else {
                    // タッチ位置の距離を取得
                    double distance = getPointerDistance(event);

                    // The masked action is needed because ACTION_POINTER_DOWN and
                    // ACTION_POINTER_UP also encode a pointer index in the raw action.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            break;	//一本目はACTION_DOWNで処理されます
                        // When distance is 0, this case falls through to ACTION_MOVE, whose
                        // distance check then does nothing, so no baseline is set.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            if (distance > 0) {
                                // ２本指が有効状態になった場合は２本指の距離を保存しておく
                                pinchDistance = distance;
                                break;
                            }
                        case MotionEvent.ACTION_MOVE:
                            // Each move event changes zoom by exactly one step in the direction of
                            // the change, however far the fingers moved. For example, a spreading
                            // move at 40 gives 41. The baseline is then updated to the new
                            // distance.
                            if (distance > 0 && pinchDistance > 0) {

                                // 現在のズーム位置を取得する
                                int zoom = zoomSeek.getProgress();

                                // ピンチイン、ピンチアウトの判断とズーム処理を行う
                                if (distance > pinchDistance) {
                                    // ピンチアウト
                                    zoom += 1;
                                    setZoom(zoom, true);
                                } else if (distance < pinchDistance) {
                                    // ピンチイン
                                    zoom -= 1;
                                    setZoom(zoom, true);
                                }

                                // 今回の距離を保存しておく
                                pinchDistance = distance;
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // Clearing the baseline makes a later pinch start from its own first
                            // ACTION_POINTER_DOWN and not from an old distance.
                            pinchDistance = 0.0; //２本目の指を離したときの処理
                            break;
                        case MotionEvent.ACTION_UP:
                            break; //最後の指を離したときの処理
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    // タッチしたポインターの距離を求める
    private double getPointerDistance(MotionEvent event) {
        try {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            float a = x1 - x2;
            float b = y1 - y2;
            return Math.sqrt(a * a + b * b);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.0;
    }

    // システムギャラリー表示
    private void showSystemGallery() {
        Intent intent = null;
        // API 33 and above use the system photo picker action. Older versions pick from the
        // external images collection. Both limit the choice to image types.
        if (Build.VERSION.SDK_INT >= 33) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        }
        else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setType("image/*");
        // The picked image comes back to SystemGalleryCallback.
        mSystemGalleryLauncher.launch(intent);
    }

    // エラー通知（Toast）
    protected void notifyException(final int rid){
        // Does nothing without a handler. Otherwise the flag is checked and changed only inside
        // runnables posted to handler, so every access happens on the main thread.
        if(handler == null) return;

        // リピートしないでトースト表示を行う
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Toast表示中は処理しない
                if (mToastShowing) return;

                try {
                    Toast.makeText(getActivity(), rid, Toast.LENGTH_SHORT).show();
                    mToastShowing = true;
                    // Clears the flag after 2 seconds. Until then, each further error is dropped
                    // without a toast, and is not queued for later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mToastShowing = false;
                        }
                    }, 2 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
