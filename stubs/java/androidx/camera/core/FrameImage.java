/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

import android.graphics.Bitmap;

/** One frame of the file camera, upright (rotation 0). */
final class FrameImage implements ImageProxy, ImageInfo {
    private final Bitmap bitmap;
    private final Runnable onClose;
    private boolean closed;

    FrameImage(Bitmap bitmap, Runnable onClose) {
        this.bitmap = bitmap;
        this.onClose = onClose;
    }

    public ImageInfo getImageInfo() { return this; }

    public int getRotationDegrees() { return 0; }

    public Bitmap toBitmap() {
        if (closed) throw new IllegalStateException("Image is already closed");
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        if (onClose != null) onClose.run();
    }
}
