/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

import android.graphics.Bitmap;

/** What the preview hands its surface provider: here the frame to show. */
public final class SurfaceRequest {
    private final Bitmap frame;

    SurfaceRequest(Bitmap frame) {
        this.frame = frame;
    }

    /** The frame to show (stand-in only), or null when the camera has none. */
    public Bitmap getFrame() {
        return frame;
    }
}
