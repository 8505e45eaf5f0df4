/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

import androidx.camera.core.impl.FileCamera;
import androidx.camera.core.resolutionselector.ResolutionSelector;

/** Shows the camera's frame on the surface provider (a PreviewView) when the camera opens. */
public final class Preview extends UseCase {
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {}

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
        if (isOpen()) onOpen();
    }

    @Override
    void onOpen() {
        if (surfaceProvider != null) surfaceProvider.onSurfaceRequested(new SurfaceRequest(FileCamera.readFrame()));
    }

    public static final class Builder {
        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
