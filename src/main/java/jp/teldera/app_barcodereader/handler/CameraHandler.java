package jp.teldera.app_barcodereader.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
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

/**
 * 読み取り用カメラ: プレビューと、解析用フレームのコールバック (CaptureCameraHandler は静止画用)
 */
public class CameraHandler {

    // 解析用フレームのサイズ(単位：px) ※横幅のサイズ
    public static final int OUTPUT_IMAGE_WIDTH = 960;

    private final CameraListener mListener;

    // CameraX関連のオブジェクト
    private ImageAnalysis mImageAnalysis;
    private CameraInfo mCameraInfo;
    private CameraControl mCameraControl;

    private ExecutorService mAnalysisExecutorService;
    private ExecutorService mFocusExecutorService;

    /**
     * Bind results arrive on the main thread, frames on the analysis thread, focus results on the
     * focus thread.
     */
    public interface CameraListener {
        void onBindSuccess(CameraInfo pCameraInfo); // bindCamera成功
        void onBindError(); // バインディング実行エラー
        void onPreviewFrame(Bitmap pBitmap, int pRotationDegrees); // 解析用フレーム (受け取った側で解放する)
        void onFocus(String pTag, boolean pSuccessful); // フォーカスの結果
    }

    public CameraHandler(CameraListener pListener) {
        mListener = pListener;
    }

    /**
     * 出力画像サイズ (センサーの向き: 長辺 x 短辺)
     * @param pWidth 画面上の横幅
     * @param pHeight 画面上の高さ (0 なら 4:3 で求める)
     * @param pRotation 画面の回転 (Surface.ROTATION_*)
     */
    public static Size getOutputImageSize(int pWidth, int pHeight, int pRotation) {
        boolean portrait = (pRotation == Surface.ROTATION_0 || pRotation == Surface.ROTATION_180);
        int height = pHeight > 0 ? pHeight : (portrait ? pWidth * 4 / 3 : pWidth * 3 / 4);
        return portrait ? new Size(height, pWidth) : new Size(pWidth, height);
    }

    /**
     * 背面カメラ、無ければ前面カメラ。どちらも無ければ null
     */
    public static CameraSelector selectCamera(ProcessCameraProvider pCameraProvider) {
        try {
            if (pCameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                return CameraSelector.DEFAULT_BACK_CAMERA;
            }
            if (pCameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
                return CameraSelector.DEFAULT_FRONT_CAMERA;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void bindCamera(Activity pActivity, PreviewView pPreviewView) {
        bindCamera(pActivity, pPreviewView, OUTPUT_IMAGE_WIDTH);
    }

    /**
     * カメラのバインド
     * @param pOutputImageWidth 解析用フレームのサイズ(単位:px) ※横幅のサイズ
     */
    public void bindCamera(Activity pActivity, PreviewView pPreviewView, int pOutputImageWidth) {
        try {
            if (!(pActivity instanceof AppCompatActivity)) {
                throw(new Exception("Activity is uncastable AppCompatActivity"));
            }
            if (pPreviewView == null) {
                throw(new Exception("PreviewView is null"));
            }
            if (mAnalysisExecutorService == null) {
                mAnalysisExecutorService = Executors.newSingleThreadExecutor();
            }

            Context context = pActivity.getApplicationContext();
            ListenableFuture<ProcessCameraProvider> listenableFuture = ProcessCameraProvider.getInstance(context);
            listenableFuture.addListener(() -> {
                try {
                    int rotation = pPreviewView.getDisplay().getRotation();
                    Size outputImageSize = getOutputImageSize(pOutputImageWidth, 0, rotation);
                    ProcessCameraProvider cameraProvider = listenableFuture.get();

                    Preview preview = new Preview.Builder()
                            .setResolutionSelector(
                                    new ResolutionSelector.Builder()
                                            .setAspectRatioStrategy(new AspectRatioStrategy(AspectRatio.RATIO_4_3, AspectRatioStrategy.FALLBACK_RULE_AUTO))
                                            .build())
                            .build();
                    preview.setSurfaceProvider(pPreviewView.getSurfaceProvider());

                    // 解析用フレーム: 処理中に届いたフレームは捨て、最新のものだけ受け取る
                    mImageAnalysis = new ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .setResolutionSelector(
                                    new ResolutionSelector.Builder()
                                            .setResolutionStrategy(new ResolutionStrategy(outputImageSize,
                                                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER))
                                            .build())
                            .build();
                    mImageAnalysis.setAnalyzer(mAnalysisExecutorService, image -> {
                        try {
                            Bitmap bitmap = image.toBitmap();
                            if (mListener != null && bitmap != null) {
                                mListener.onPreviewFrame(bitmap, image.getImageInfo().getRotationDegrees());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            image.close();
                        }
                    });

                    CameraSelector cameraSelector = selectCamera(cameraProvider);
                    if (cameraSelector == null) {
                        throw(new Exception("CameraSelector is null"));
                    }

                    cameraProvider.unbindAll();
                    Camera camera = cameraProvider.bindToLifecycle((AppCompatActivity) pActivity, cameraSelector, preview, mImageAnalysis);
                    mCameraInfo = camera.getCameraInfo();
                    mCameraControl = camera.getCameraControl();

                    if (mListener != null) {
                        mListener.onBindSuccess(mCameraInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onBindError();
                    }
                }
            }, ContextCompat.getMainExecutor(context));
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onBindError();
            }
        }
    }

    /**
     * 解放 (フレームの受け取りを止める。再び使うときは bindCamera)
     */
    public void destroy() {
        try {
            if (mImageAnalysis != null) {
                mImageAnalysis.clearAnalyzer();
                mImageAnalysis = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAnalysisExecutorService = shutdown(mAnalysisExecutorService);
        mFocusExecutorService = shutdown(mFocusExecutorService);
        mCameraControl = null;
        mCameraInfo = null;
    }

    private static ExecutorService shutdown(ExecutorService service) {
        try {
            if (service != null) {
                service.shutdown();
                if (!service.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    service.shutdownNow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isBind() {
        return (mCameraInfo != null && mCameraControl != null);
    }

    /**
     * フォーカスの実行 (結果は必ず onFocus で1回返す)
     */
    public void startAutoFocus(PreviewView pPreviewView, float pX, float pY, String pTag) {
        try {
            if (mFocusExecutorService == null) {
                mFocusExecutorService = Executors.newSingleThreadExecutor();
            }
            if (isBind()) {
                MeteringPoint meteringPoint = pPreviewView.getMeteringPointFactory().createPoint(pX, pY);
                FocusMeteringAction built = new FocusMeteringAction
                        .Builder(meteringPoint, FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE)
                        .disableAutoCancel()
                        .build();
                if (mCameraInfo.isFocusMeteringSupported(built)) {
                    ListenableFuture<FocusMeteringResult> future = mCameraControl.startFocusAndMetering(built);
                    future.addListener(() -> {
                        boolean isSuccessful = false;
                        try {
                            isSuccessful = future.get().isFocusSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mListener != null) {
                            mListener.onFocus(pTag, isSuccessful);
                        }
                    }, mFocusExecutorService);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onFocus(pTag, false);
        }
    }

    /**
     * Linear Zoom (0〜1、未バインドなら 0)
     */
    public float getLinearZoom() {
        float linear = 0.0f;
        try {
            if (isBind()) {
                ZoomState zoomState = mCameraInfo.getZoomState().getValue();
                if (zoomState != null) {
                    linear = zoomState.getLinearZoom();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return(linear);
    }

    public void setLinearZoom(float pLinearZoom) {
        try {
            if (isBind()) {
                mCameraControl.setLinearZoom(pLinearZoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ライト (トーチ) の点灯・消灯
     */
    public void setFlash(boolean pOn) {
        try {
            if (isBind()) {
                mCameraControl.enableTorch(pOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
