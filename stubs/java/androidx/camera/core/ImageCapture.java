/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.camera.core.impl.FileCamera;
import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.concurrent.Executor;

/** takePicture delivers the camera's current frame (upright) on the given executor. */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private ImageCapture() {}

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {}
    }

    public void setFlashMode(int flashMode) {}

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        if (!isOpen()) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null)));
            return;
        }
        executor.execute(() -> {
            Bitmap frame = FileCamera.readFrame();
            if (frame == null) callback.onError(new ImageCaptureException(ERROR_CAPTURE_FAILED, "No frame from the camera", null));
            else callback.onCaptureSuccess(new FrameImage(frame, null));
        });
    }

    public static final class Builder {
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
