/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

import android.os.Looper;

import androidx.camera.core.impl.Futures;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file camera bound to a lifecycle (stand-in only): open while the lifecycle is started, its use
 * cases running then; the zoom keeps its state.
 */
public final class FileCameraSession implements Camera, CameraInfo, CameraControl {
    private final LifecycleOwner owner;
    private final List<UseCase> useCases = new ArrayList<>();
    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(zoom(0f));
    private final LifecycleEventObserver observer;
    private volatile boolean open;

    private FileCameraSession(LifecycleOwner owner) {
        this.owner = owner;
        observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_START) setOpen(true);
            else if (event == Lifecycle.Event.ON_STOP) setOpen(false);
            else if (event == Lifecycle.Event.ON_DESTROY) unbindAll();
        };
    }

    public static FileCameraSession bind(LifecycleOwner owner, CameraSelector selector, UseCase... cases) {
        if (selector.getLensFacing() != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        FileCameraSession session = new FileCameraSession(owner);
        session.useCases.addAll(Arrays.asList(cases));
        for (UseCase useCase : cases) useCase.session = session;
        owner.getLifecycle().addObserver(session.observer);
        return session;
    }

    public void unbindAll() {
        setOpen(false);
        for (UseCase useCase : useCases) useCase.session = null;
        useCases.clear();
        owner.getLifecycle().removeObserver(observer);
    }

    boolean isOpen() {
        return open;
    }

    private void setOpen(boolean value) {
        if (open == value) return;
        open = value;
        for (UseCase useCase : new ArrayList<>(useCases)) {
            if (value) useCase.onOpen();
            else useCase.onClose();
        }
    }

    private static ZoomState zoom(float linear) {
        final float l = Math.max(0f, Math.min(1f, linear));
        return () -> l;
    }

    private static <T> void set(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.setValue(value);
        else data.postValue(value);
    }

    public CameraControl getCameraControl() { return this; }

    public CameraInfo getCameraInfo() { return this; }

    public LiveData<ZoomState> getZoomState() { return zoomState; }

    public boolean hasFlashUnit() { return true; }

    public boolean isFocusMeteringSupported(FocusMeteringAction action) { return true; }

    public ListenableFuture<Void> setLinearZoom(float linearZoom) {
        set(zoomState, zoom(linearZoom));
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        return Futures.immediateFuture(null);
    }

    /** The file is always in focus: a focus succeeds while the camera is open. */
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return Futures.immediateFuture(new FocusMeteringResult(open));
    }
}
