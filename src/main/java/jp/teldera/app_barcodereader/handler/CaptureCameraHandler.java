/*
 * Wraps CameraX to bind a 4:3 preview and a still-image capture use case to an AppCompatActivity's
 * lifecycle, then runs tap focus, linear zoom, flash mode and capture against that binding. Every
 * outcome is reported through CaptureCameraListener. bindCamera has to succeed first: it fills
 * mImageCapture, mCameraInfo and mCameraControl on the main thread, and the other methods check
 * those fields and do nothing, or report failure, while they are null. Capture and focus results
 * arrive on two lazily created single-thread executors, so those callbacks run off the main
 * thread. destroy shuts the executors down and clears the camera info and control, which turns
 * isBind false; mImageCapture is kept, so setFlash and capture still reach it.
 */
package jp.teldera.app_barcodereader.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CaptureCameraHandler {

    // 出力画像サイズ(単位：px) ※横幅のサイズ
    public static final int OUTPUT_IMAGE_WIDTH = 960;

    // フラッシュ 点灯モード
    public static final int FLASH_LEVEL_OFF  = 1;
    /**
     * setFlash maps these app-level codes to ImageCapture flash modes; any other int falls through
     * its switch and leaves the current mode unchanged.
     */
    public static final int FLASH_LEVEL_ON   = 2;
    public static final int FLASH_LEVEL_AUTO = 3;

    /**
     * May be null; every callback site checks it, so a handler without a listener still binds and
     * captures but reports nothing.
     */
    private final CaptureCameraListener mListener;

    // CameraX関連のオブジェクト
    private ImageCapture mImageCapture;
    /**
     * Set together right after bindToLifecycle and cleared together in destroy; isBind treats the
     * pair as the bound state.
     */
    private CameraInfo mCameraInfo;
    private CameraControl mCameraControl;

    /**
     * Created on the first capture or startAutoFocus call, and shut down and nulled by destroy; a
     * later call builds a fresh one.
     */
    private ExecutorService mImageExecutorService;
    private ExecutorService mFocusExecutorService;

    /**
     * Threads differ per callback: bind results come on the main thread, or on the caller's thread
     * when argument checks fail; capture results come on the image executor; onFocus comes on the
     * focus executor, or on the caller's thread when focus cannot start.
     */
    public interface CaptureCameraListener {
        void onBindSuccess(
                CameraInfo pCameraInfo); // bindCamera成功を親アクティビティに伝えるインターフェースメソッド
        void onBindError(); // バインディング実行エラーを親アクティビティに伝えるインターフェースメソッド
        /**
         * The Bitmap is recycled as soon as this callback returns, so an implementation must copy
         * it or finish using it before returning.
         */
        void onCaptureSuccess(Bitmap mBitmap); // カメラでの画像取得成功を親アクティビティに伝えるインターフェースメソッド
        void onCaptureError(); // カメラでの画像取得エラーを親アクティビティに伝えるインターフェースメソッド
        void onFocus(String pTag, boolean pSuccessful); // フォーカスの結果を親アクティビティに伝えるインターフェースメソッド
    }

    /**
     * コンストラクタ
     * @param pListener コールバックリスナー
     */
    public  CaptureCameraHandler(CaptureCameraListener pListener) {
        mListener = pListener;
    }

    /**
     * カメラのバインド ※出力画像サイズはデフォルト
     * @param pActivity AppCompatActivity
     * @param pPreviewView プレビュービュー ※画面上のカメラ描画エリア
     */
    public void bindCamera(Activity pActivity, PreviewView pPreviewView) {
        // 画像サイズを指定してカメラ起動
        bindCamera(pActivity, pPreviewView, OUTPUT_IMAGE_WIDTH);
    }

    /**
     * カメラのバインド ※出力画像サイズを指定可能
     * @param pActivity AppCompatActivity
     * @param pPicturePreview プレビュービュー ※画面上のカメラ描画エリア
     * @param pOutputImageWidth 出力画像サイズ(単位:px) ※横幅のサイズ
     */
    public void bindCamera(Activity pActivity, PreviewView pPicturePreview, int pOutputImageWidth) {
        // Argument errors are thrown into the outer catch so they are reported through onBindError
        // on the caller's thread instead of escaping to the caller.
        try {
            if (!(pActivity instanceof AppCompatActivity)) {
                throw(new Exception("Activity is uncastable AppCompatActivity"));
            }
            if (pPicturePreview == null) {
                throw(new Exception("PreviewView is null"));
            }

            // ProcessCameraProviderの取得
            Context context = pActivity.getApplicationContext();
            // The provider arrives asynchronously; the listener runs on the main executor because
            // bindToLifecycle must be called on the main thread.
            ListenableFuture<ProcessCameraProvider> listenableFuture = ProcessCameraProvider.getInstance(context);
            listenableFuture.addListener(() -> {
                // The display rotation is read here, after the provider is ready; if the view is
                // not attached, getDisplay returns null, and the resulting exception ends in
                // onBindError.
                try {
                    // 画面の回転
                    int rotation = pPicturePreview.getDisplay().getRotation();

                    // 出力画像サイズ取得
                    Size outputImageSize = CameraHandler.getOutputImageSize(pOutputImageWidth, 0, rotation);

                    // CameraProviderの取得
                    ProcessCameraProvider cameraProvider = listenableFuture.get();

                    // Preview の生成
                    Preview preview = new Preview.Builder()
                            .setResolutionSelector(
                                    new ResolutionSelector.Builder()
                                            .setAspectRatioStrategy(new AspectRatioStrategy(AspectRatio.RATIO_4_3, AspectRatioStrategy.FALLBACK_RULE_AUTO)) // サイズ指定：戦略クラスから選択
                                            .build())
                            .build();
                    // The preview only follows the 4:3 strategy with automatic fallback; the
                    // requested output width affects the capture use case alone.
                    preview.setSurfaceProvider(pPicturePreview.getSurfaceProvider());

                    // 静止画キャプチャの生成
                    mImageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY) // 処理優先
                            .setResolutionSelector(
                                    new ResolutionSelector.Builder()
                                            .setResolutionStrategy(new ResolutionStrategy(outputImageSize,
                                                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER)) // 近い小さいサイズを優先し、なければ大きいサイズから選択
                                            .build())
                            .build();

                    // CameraSelectorの生成
                    CameraSelector cameraSelector = CameraHandler.selectCamera(cameraProvider);
                    // A null selector is treated like any other bind failure and reported through
                    // the catch below.
                    if (cameraSelector == null) {
                        throw(new Exception("CameraSelector is null"));
                    }

                    // カメラにバインドしたCameraクラスを取得
                    cameraProvider.unbindAll();
                    // unbindAll first drops any use cases this provider already bound, so calling
                    // bindCamera again replaces the binding instead of adding to it;
                    // bindToLifecycle then opens and closes the camera with the activity's
                    // lifecycle.
                    Camera camera = cameraProvider.bindToLifecycle((AppCompatActivity) pActivity, cameraSelector, preview, mImageCapture);
                    // Both fields are stored before onBindSuccess so the listener can call isBind,
                    // zoom or focus from inside that callback.
                    mCameraInfo = camera.getCameraInfo();
                    mCameraControl = camera.getCameraControl();

                    // 親アクティビティにバインド完了を伝える
                    if (mListener != null) {
                        mListener.onBindSuccess(mCameraInfo);
                    }

                } catch (Exception e) {
                    // Any failure here reports onBindError, but fields assigned before the failure
                    // keep their values, so mImageCapture can be set even though binding did not
                    // finish.
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onBindError();
                    }
                }
            }, ContextCompat.getMainExecutor(context));
        } catch (Exception e) {
            // Reached only by the synchronous argument checks or by getInstance itself; failures
            // inside the provider callback are reported above.
            e.printStackTrace();
            if (mListener != null) {
                mListener.onBindError();
            }
        }
    }

    /**
     * 解放
     */
    public void destroy() {
        // 内部のExecutorServiceを解除する
        try {
            // Each executor is shut down with a wait of up to 1000 ms, then the field is nulled so
            // the next capture or focus call creates a new one.
            if (mImageExecutorService != null) {
                mImageExecutorService.shutdown();
                if (mImageExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    mImageExecutorService.shutdownNow();
                }
                mImageExecutorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try keeps a failure while stopping the image executor from skipping the focus
        // executor.
        try {
            if (mFocusExecutorService != null) {
                mFocusExecutorService.shutdown();
                if (mFocusExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    mFocusExecutorService.shutdownNow();
                }
                mFocusExecutorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // カメラクラスを解放する
        mCameraControl = null;
        // Clearing both fields makes isBind false, so focus and zoom become no-ops; the CameraX
        // binding itself is still governed by the activity lifecycle.
        mCameraInfo = null;
    }

    /**
     * カメラバインド状態チェック
     */
    public boolean isBind() {
        // True only between a successful bind and destroy.
        return (mCameraInfo != null && mCameraControl != null);
    }

    /**
     * フォーカスの実行
     * @param pPreviewView プレビュービュー
     * @param pX タッチ座標（X軸）
     * @param pY タッチ座標（Y軸）
     * @param pTag 実行判別用
     */
    public void startAutoFocus(PreviewView pPreviewView, float pX, float pY, String pTag) {
        // フォーカスの処理
        try {
            // The executor is created even when the camera is not bound; it is then only used once
            // a bound call reaches startFocusAndMetering.
            if (mFocusExecutorService == null) {
                mFocusExecutorService = Executors.newSingleThreadExecutor();
            }
            // When not bound, control falls through to the onFocus(pTag, false) report at the end.
            if (isBind()) {
                // タッチ座標からフォーカスするポイントを取得する
                MeteringPoint meteringPoint = pPreviewView.getMeteringPointFactory().createPoint(pX, pY);
                // createPoint maps the touch position in view coordinates to a metering point;
                // focus and exposure are both metered there, and disableAutoCancel keeps the
                // result locked until the next action instead of letting CameraX cancel it after a
                // delay.
                FocusMeteringAction built = new FocusMeteringAction
                        .Builder(meteringPoint, FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE)
                        .disableAutoCancel()
                        .build();

                // タッチ座標からフォーカス処理を実行
                if (mCameraInfo != null && mCameraInfo.isFocusMeteringSupported(built)) {
                    // The result is asynchronous; pTag is handed back so the caller can match each
                    // onFocus to its request.
                    ListenableFuture<FocusMeteringResult> future = mCameraControl.startFocusAndMetering(built);
                    future.addListener(() -> {
                        // フォーカスの結果を取得する
                        boolean isSuccessful = false;
                        try {
                            // If the future fails or is cancelled, isSuccessful stays false and
                            // the listener still gets a report.
                            isSuccessful = future.get().isFocusSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mListener != null) {
                            mListener.onFocus(pTag, isSuccessful);
                        }
                    }, mFocusExecutorService);
                    // Returning here prevents the synchronous false report below from also being
                    // sent for a request that was started.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers three cases: not bound, metering not supported for this action, or an exception
        // while building or starting it.
        if (mListener != null) {
            mListener.onFocus(pTag, false);
        }
    }

    /**
     * Linear Zoomの取得
     * @return Linear Zoom
     */
    public float getLinearZoom() {
        // 各Zoomの取得
        float linear = 0.0f;
        // Returns 0.0 when not bound or when no zoom state is known yet, the same value as minimum
        // zoom, so callers cannot tell these cases apart.
        try {
            if (isBind()) {
                // The LiveData value can be null before the camera has published its first zoom
                // state.
                ZoomState zoomState = mCameraInfo.getZoomState().getValue();
                if (zoomState != null) {
                    linear = zoomState.getLinearZoom();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Linear Zoomの値を返す
        return(linear);
    }

    /**
     * Linear Zoomの設定
     * @param pLinearZoom Linear Zoom
     */
    public void setLinearZoom(float pLinearZoom) {
        // Linear Zoomの設定
        try {
            if (isBind()) {
                // CameraX expects a value from 0.0 to 1.0 and reports out-of-range input through
                // the returned future, which is not observed here, so such errors go unreported.
                mCameraControl.setLinearZoom(pLinearZoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * フラッシュの点灯モード設定
     * @param pFlashLevel フラッシュ設定
     */
    public void setFlash(int pFlashLevel) {
        try {
            // Only the capture use case is needed, not isBind, so the mode can be set even after
            // destroy.
            if (mImageCapture != null) {
                switch (pFlashLevel) {
                    case FLASH_LEVEL_ON:
                        mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                        break;
                    case FLASH_LEVEL_OFF:
                        mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                        break;
                    case FLASH_LEVEL_AUTO:
                        mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 静止画の取得
     * ※コールバック後、内部のBitmapは解放される
     */
    public void capture() {
        try {
            // Capture callbacks, including the Bitmap conversion and rotation, run on this single
            // thread, so overlapping captures are handled one at a time.
            if (mImageExecutorService == null) {
                mImageExecutorService = Executors.newSingleThreadExecutor();
            }
            if (mImageCapture != null) {
                // 画像を取得する
                mImageCapture.takePicture(
                        mImageExecutorService,
                        new ImageCapture.OnImageCapturedCallback() {
                            @Override
                            public void onCaptureSuccess(ImageProxy image) {
                                // Both bitmaps are held outside the inner try so the outer finally
                                // can recycle whichever were created, even if the listener throws.
                                Bitmap original = null;
                                Bitmap bitmap = null;
                                try {
                                    try {
                                        // 画像オブジェクト作成
                                        original = image.toBitmap();

                                        // 方向に基づいて回転
                                        int rotation = image.getImageInfo().getRotationDegrees();
                                        // A rotation of 0 means no copy is made and the original
                                        // is delivered; at 90, a 1280x960 frame is rotated into a
                                        // new 960x1280 bitmap.
                                        if (rotation > 0) {
                                            // 可変のMatrixを取得
                                            Matrix matrix = new Matrix();

                                            // そこに画像の回転角度を与えます。
                                            matrix.postRotate(rotation);

                                            // 元の画像と同じ Bitmap ( Android では、画像を Bitmap というクラスで扱います。 ) を生成しますが、
                                            // Matrix を与える ( 画像に加工を加える ) ことで、生成される画像は回転します。
                                            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The ImageProxy is closed before the listener runs, so
                                        // the frame is released even when the conversion or
                                        // rotation fails.
                                        try {
                                            // キャプチャー画像を解放する
                                            image.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // 親アクティビティにキャプチャを伝える
                                    if (mListener != null) {
                                        // The rotated bitmap is preferred, then the unrotated
                                        // original; onCaptureError is sent only when toBitmap
                                        // itself failed.
                                        if (bitmap != null) {
                                            // キャプチャに成功した場合
                                            mListener.onCaptureSuccess(bitmap);
                                        } else if (original != null) {
                                            // キャプチャに成功した場合
                                            // ※回転後のBitmapがない場合は、加工前のBitmapをコールバックする
                                            mListener.onCaptureSuccess(original);
                                        } else {
                                            // 失敗した場合
                                            mListener.onCaptureError();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // メモリ使用量対策のため、内部Bitmapオブジェクトは明示的に解放を促す
                                    try {
                                        // Recycling happens after the listener returns, which is
                                        // why a delivered Bitmap cannot be kept without copying
                                        // it.
                                        if (original != null && !original.isRecycled()) {
                                            original.recycle();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            @Override
                            public void onError(ImageCaptureException e) {
                                // The ImageCaptureException is not passed on; the listener only
                                // learns that the capture failed.
                                if (mListener != null) {
                                    mListener.onCaptureError();
                                }
                            }
                        }
                );
            }
        } catch (Exception e) {
            // Catches synchronous failures such as takePicture throwing; in that case no capture
            // callback is sent.
            e.printStackTrace();
        }
    }
}
